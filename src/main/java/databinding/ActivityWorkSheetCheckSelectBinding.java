package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.index.LetterIndexView;

/**
 * Typed views of the activity_work_sheet_check_select layout (the multi-select list of followers or sign targets).
 */
public final class ActivityWorkSheetCheckSelectBinding {
  private final LinearLayout rootView;

  public final TextView tvCheckSelectAll;

  public final FrameLayout flCheckSelectList;

  public final ListView lvWorkSheetCheckSelect;

  public final LetterIndexView livCheckSelectIndex;

  public final LinearLayout llWorkSheetCheckSelectNoData;

  public final ImageView ivCheckSelectNoData;

  public final TextView tvWorkSheetCheckSelectNoData;

  public final Button btnCheckSelectOk;

  private ActivityWorkSheetCheckSelectBinding(LinearLayout rootView, TextView tvCheckSelectAll, FrameLayout flCheckSelectList, ListView lvWorkSheetCheckSelect, LetterIndexView livCheckSelectIndex, LinearLayout llWorkSheetCheckSelectNoData, ImageView ivCheckSelectNoData, TextView tvWorkSheetCheckSelectNoData, Button btnCheckSelectOk) {
    this.rootView = rootView;
    this.tvCheckSelectAll = tvCheckSelectAll;
    this.flCheckSelectList = flCheckSelectList;
    this.lvWorkSheetCheckSelect = lvWorkSheetCheckSelect;
    this.livCheckSelectIndex = livCheckSelectIndex;
    this.llWorkSheetCheckSelectNoData = llWorkSheetCheckSelectNoData;
    this.ivCheckSelectNoData = ivCheckSelectNoData;
    this.tvWorkSheetCheckSelectNoData = tvWorkSheetCheckSelectNoData;
    this.btnCheckSelectOk = btnCheckSelectOk;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWorkSheetCheckSelectBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWorkSheetCheckSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_work_sheet_check_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static ActivityWorkSheetCheckSelectBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title_view;
      TextView tvCheckSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckSelectAll == null) {
        break missingId;
      }

      id = R.id.fl_check_select_list;
      FrameLayout flCheckSelectList = ViewBindings.findChildViewById(rootView, id);
      if (flCheckSelectList == null) {
        break missingId;
      }

      id = R.id.lv_work_sheet_check_select;
      ListView lvWorkSheetCheckSelect = ViewBindings.findChildViewById(rootView, id);
      if (lvWorkSheetCheckSelect == null) {
        break missingId;
      }

      id = R.id.liv_check_select_index;
      LetterIndexView livCheckSelectIndex = ViewBindings.findChildViewById(rootView, id);
      if (livCheckSelectIndex == null) {
        break missingId;
      }

      id = R.id.ll_work_sheet_check_select_no_data;
      LinearLayout llWorkSheetCheckSelectNoData = ViewBindings.findChildViewById(rootView, id);
      if (llWorkSheetCheckSelectNoData == null) {
        break missingId;
      }

      id = R.id.iv_check_select_no_data;
      ImageView ivCheckSelectNoData = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckSelectNoData == null) {
        break missingId;
      }

      id = R.id.tv_work_sheet_check_select_no_data;
      TextView tvWorkSheetCheckSelectNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkSheetCheckSelectNoData == null) {
        break missingId;
      }

      id = R.id.button;
      Button btnCheckSelectOk = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckSelectOk == null) {
        break missingId;
      }

      return new ActivityWorkSheetCheckSelectBinding((LinearLayout) rootView, tvCheckSelectAll, flCheckSelectList, lvWorkSheetCheckSelect, livCheckSelectIndex, llWorkSheetCheckSelectNoData, ivCheckSelectNoData, tvWorkSheetCheckSelectNoData, btnCheckSelectOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

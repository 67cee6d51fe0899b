package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

/**
 * Typed views of the activity_search_work_sheet layout.
 */
public final class ActivitySearchWorkSheetBinding {
  private final LinearLayout rootView;

  public final EditText etSearchWorkSheet;

  public final ImageView ivSearchClear;

  public final TextView tvSearchGoBack;

  public final PullToRefreshLayout ptrWorkSheetSearchParent;

  public final PullableListView plvSearchWorkSheetList;

  public final FrameLayout flSearchEmptyParent;

  public final FrameLayout flSearchWorkSheetErrorParent;

  private ActivitySearchWorkSheetBinding(LinearLayout rootView, EditText etSearchWorkSheet, ImageView ivSearchClear, TextView tvSearchGoBack, PullToRefreshLayout ptrWorkSheetSearchParent, PullableListView plvSearchWorkSheetList, FrameLayout flSearchEmptyParent, FrameLayout flSearchWorkSheetErrorParent) {
    this.rootView = rootView;
    this.etSearchWorkSheet = etSearchWorkSheet;
    this.ivSearchClear = ivSearchClear;
    this.tvSearchGoBack = tvSearchGoBack;
    this.ptrWorkSheetSearchParent = ptrWorkSheetSearchParent;
    this.plvSearchWorkSheetList = plvSearchWorkSheetList;
    this.flSearchEmptyParent = flSearchEmptyParent;
    this.flSearchWorkSheetErrorParent = flSearchWorkSheetErrorParent;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivitySearchWorkSheetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySearchWorkSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search_work_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static ActivitySearchWorkSheetBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.et_search_work_sheet;
      EditText etSearchWorkSheet = ViewBindings.findChildViewById(rootView, id);
      if (etSearchWorkSheet == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.tv_search_go_back;
      TextView tvSearchGoBack = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchGoBack == null) {
        break missingId;
      }

      id = R.id.ptr_work_sheet_search_parent;
      PullToRefreshLayout ptrWorkSheetSearchParent = ViewBindings.findChildViewById(rootView, id);
      if (ptrWorkSheetSearchParent == null) {
        break missingId;
      }

      id = R.id.plv_search_work_sheet_list;
      PullableListView plvSearchWorkSheetList = ViewBindings.findChildViewById(rootView, id);
      if (plvSearchWorkSheetList == null) {
        break missingId;
      }

      id = R.id.fl_search_empty_parent;
      FrameLayout flSearchEmptyParent = ViewBindings.findChildViewById(rootView, id);
      if (flSearchEmptyParent == null) {
        break missingId;
      }

      id = R.id.fl_search_work_sheet_error_parent;
      FrameLayout flSearchWorkSheetErrorParent = ViewBindings.findChildViewById(rootView, id);
      if (flSearchWorkSheetErrorParent == null) {
        break missingId;
      }

      return new ActivitySearchWorkSheetBinding((LinearLayout) rootView, etSearchWorkSheet, ivSearchClear, tvSearchGoBack, ptrWorkSheetSearchParent, plvSearchWorkSheetList, flSearchEmptyParent, flSearchWorkSheetErrorParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

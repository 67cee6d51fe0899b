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
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

/**
 * Typed views of the activity_work_sheet_prereply layout (common replies with their search bar).
 */
public final class ActivityWorkSheetPrereplyBinding {
  private final LinearLayout rootView;

  public final EditText etSearchWorkSheetPre;

  public final ImageView ivSearchClearPre;

  public final TextView tvSearchGoBackPre;

  public final TextView tvPrereplyTip;

  public final PullableListView plvSearchWorkSheetListPre;

  public final FrameLayout flSearchEmptyParentPre;

  public final FrameLayout flSearchWorkSheetErrorParentPre;

  private ActivityWorkSheetPrereplyBinding(LinearLayout rootView, EditText etSearchWorkSheetPre, ImageView ivSearchClearPre, TextView tvSearchGoBackPre, TextView tvPrereplyTip, PullableListView plvSearchWorkSheetListPre, FrameLayout flSearchEmptyParentPre, FrameLayout flSearchWorkSheetErrorParentPre) {
    this.rootView = rootView;
    this.etSearchWorkSheetPre = etSearchWorkSheetPre;
    this.ivSearchClearPre = ivSearchClearPre;
    this.tvSearchGoBackPre = tvSearchGoBackPre;
    this.tvPrereplyTip = tvPrereplyTip;
    this.plvSearchWorkSheetListPre = plvSearchWorkSheetListPre;
    this.flSearchEmptyParentPre = flSearchEmptyParentPre;
    this.flSearchWorkSheetErrorParentPre = flSearchWorkSheetErrorParentPre;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWorkSheetPrereplyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWorkSheetPrereplyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_work_sheet_prereply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static ActivityWorkSheetPrereplyBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.et_search_work_sheet_pre;
      EditText etSearchWorkSheetPre = ViewBindings.findChildViewById(rootView, id);
      if (etSearchWorkSheetPre == null) {
        break missingId;
      }

      id = R.id.iv_search_clear_pre;
      ImageView ivSearchClearPre = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClearPre == null) {
        break missingId;
      }

      id = R.id.tv_search_go_back_pre;
      TextView tvSearchGoBackPre = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchGoBackPre == null) {
        break missingId;
      }

      id = R.id.tv_prereply_tip;
      TextView tvPrereplyTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPrereplyTip == null) {
        break missingId;
      }

      id = R.id.plv_search_work_sheet_list_pre;
      PullableListView plvSearchWorkSheetListPre = ViewBindings.findChildViewById(rootView, id);
      if (plvSearchWorkSheetListPre == null) {
        break missingId;
      }

      id = R.id.fl_search_empty_parent_pre;
      FrameLayout flSearchEmptyParentPre = ViewBindings.findChildViewById(rootView, id);
      if (flSearchEmptyParentPre == null) {
        break missingId;
      }

      id = R.id.fl_search_work_sheet_error_parent_pre;
      FrameLayout flSearchWorkSheetErrorParentPre = ViewBindings.findChildViewById(rootView, id);
      if (flSearchWorkSheetErrorParentPre == null) {
        break missingId;
      }

      return new ActivityWorkSheetPrereplyBinding((LinearLayout) rootView, etSearchWorkSheetPre, ivSearchClearPre, tvSearchGoBackPre, tvPrereplyTip, plvSearchWorkSheetListPre, flSearchEmptyParentPre, flSearchWorkSheetErrorParentPre);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

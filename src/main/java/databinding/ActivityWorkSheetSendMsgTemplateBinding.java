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
 * Typed views of the activity_work_sheet_send_msg_template layout (SMS templates with their search bar).
 */
public final class ActivityWorkSheetSendMsgTemplateBinding {
  private final LinearLayout rootView;

  public final EditText etSearchWorkSheetTemplate;

  public final ImageView ivSearchClearTemplate;

  public final TextView tvSearchGoBackTemplate;

  public final PullableListView plvSearchWorkSheetListTemplate;

  public final FrameLayout flSearchEmptyParentTemplate;

  public final FrameLayout flSearchWorkSheetErrorParentTemplate;

  private ActivityWorkSheetSendMsgTemplateBinding(LinearLayout rootView, EditText etSearchWorkSheetTemplate, ImageView ivSearchClearTemplate, TextView tvSearchGoBackTemplate, PullableListView plvSearchWorkSheetListTemplate, FrameLayout flSearchEmptyParentTemplate, FrameLayout flSearchWorkSheetErrorParentTemplate) {
    this.rootView = rootView;
    this.etSearchWorkSheetTemplate = etSearchWorkSheetTemplate;
    this.ivSearchClearTemplate = ivSearchClearTemplate;
    this.tvSearchGoBackTemplate = tvSearchGoBackTemplate;
    this.plvSearchWorkSheetListTemplate = plvSearchWorkSheetListTemplate;
    this.flSearchEmptyParentTemplate = flSearchEmptyParentTemplate;
    this.flSearchWorkSheetErrorParentTemplate = flSearchWorkSheetErrorParentTemplate;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWorkSheetSendMsgTemplateBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWorkSheetSendMsgTemplateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_work_sheet_send_msg_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static ActivityWorkSheetSendMsgTemplateBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.et_search_work_sheet_template;
      EditText etSearchWorkSheetTemplate = ViewBindings.findChildViewById(rootView, id);
      if (etSearchWorkSheetTemplate == null) {
        break missingId;
      }

      id = R.id.iv_search_clear_template;
      ImageView ivSearchClearTemplate = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClearTemplate == null) {
        break missingId;
      }

      id = R.id.tv_search_go_back_template;
      TextView tvSearchGoBackTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchGoBackTemplate == null) {
        break missingId;
      }

      id = R.id.plv_search_work_sheet_list_template;
      PullableListView plvSearchWorkSheetListTemplate = ViewBindings.findChildViewById(rootView, id);
      if (plvSearchWorkSheetListTemplate == null) {
        break missingId;
      }

      id = R.id.fl_search_empty_parent_template;
      FrameLayout flSearchEmptyParentTemplate = ViewBindings.findChildViewById(rootView, id);
      if (flSearchEmptyParentTemplate == null) {
        break missingId;
      }

      id = R.id.fl_search_work_sheet_error_parent_template;
      FrameLayout flSearchWorkSheetErrorParentTemplate = ViewBindings.findChildViewById(rootView, id);
      if (flSearchWorkSheetErrorParentTemplate == null) {
        break missingId;
      }

      return new ActivityWorkSheetSendMsgTemplateBinding((LinearLayout) rootView, etSearchWorkSheetTemplate, ivSearchClearTemplate, tvSearchGoBackTemplate, plvSearchWorkSheetListTemplate, flSearchEmptyParentTemplate, flSearchWorkSheetErrorParentTemplate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

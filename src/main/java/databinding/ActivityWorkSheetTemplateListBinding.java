package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.index.LetterIndexView;

/**
 * Typed views of the activity_work_sheet_template_list layout (worksheet templates with a pinyin index).
 */
public final class ActivityWorkSheetTemplateListBinding {
  private final LinearLayout rootView;

  public final TextView tvSearchTemplate;

  public final ConstraintLayout flWorkSheetTemplateListParent;

  public final ListView lvWorkSheetTemplateList;

  public final LetterIndexView livTemplateListPinyin;

  public final FrameLayout flWorkSheetTemplateEmptyParent;

  public final FrameLayout flWorkSheetTemplateErrorParent;

  private ActivityWorkSheetTemplateListBinding(LinearLayout rootView, TextView tvSearchTemplate, ConstraintLayout flWorkSheetTemplateListParent, ListView lvWorkSheetTemplateList, LetterIndexView livTemplateListPinyin, FrameLayout flWorkSheetTemplateEmptyParent, FrameLayout flWorkSheetTemplateErrorParent) {
    this.rootView = rootView;
    this.tvSearchTemplate = tvSearchTemplate;
    this.flWorkSheetTemplateListParent = flWorkSheetTemplateListParent;
    this.lvWorkSheetTemplateList = lvWorkSheetTemplateList;
    this.livTemplateListPinyin = livTemplateListPinyin;
    this.flWorkSheetTemplateEmptyParent = flWorkSheetTemplateEmptyParent;
    this.flWorkSheetTemplateErrorParent = flWorkSheetTemplateErrorParent;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWorkSheetTemplateListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWorkSheetTemplateListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_work_sheet_template_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static ActivityWorkSheetTemplateListBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tv_search_template;
      TextView tvSearchTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTemplate == null) {
        break missingId;
      }

      id = R.id.fl_work_sheet_template_list_parent;
      ConstraintLayout flWorkSheetTemplateListParent = ViewBindings.findChildViewById(rootView, id);
      if (flWorkSheetTemplateListParent == null) {
        break missingId;
      }

      id = R.id.lv_work_sheet_template_list;
      ListView lvWorkSheetTemplateList = ViewBindings.findChildViewById(rootView, id);
      if (lvWorkSheetTemplateList == null) {
        break missingId;
      }

      id = R.id.liv_template_list_pinyin;
      LetterIndexView livTemplateListPinyin = ViewBindings.findChildViewById(rootView, id);
      if (livTemplateListPinyin == null) {
        break missingId;
      }

      id = R.id.fl_work_sheet_template_empty_parent;
      FrameLayout flWorkSheetTemplateEmptyParent = ViewBindings.findChildViewById(rootView, id);
      if (flWorkSheetTemplateEmptyParent == null) {
        break missingId;
      }

      id = R.id.fl_work_sheet_template_error_parent;
      FrameLayout flWorkSheetTemplateErrorParent = ViewBindings.findChildViewById(rootView, id);
      if (flWorkSheetTemplateErrorParent == null) {
        break missingId;
      }

      return new ActivityWorkSheetTemplateListBinding((LinearLayout) rootView, tvSearchTemplate, flWorkSheetTemplateListParent, lvWorkSheetTemplateList, livTemplateListPinyin, flWorkSheetTemplateEmptyParent, flWorkSheetTemplateErrorParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

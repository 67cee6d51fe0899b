package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView;

/**
 * Typed views of the work_sheet_userinfo layout; fragment_work_sheet_form holds the same ids.
 */
public final class WorkSheetUserinfoBinding {
  public final LinearLayout llWorkSheetUserinfoContainer;

  public final CrmCustomFieldsView llWorkSheetUserinfoFiledsView;

  public final LinearLayout llWorkSheetUserinfoNone;

  private WorkSheetUserinfoBinding(LinearLayout llWorkSheetUserinfoContainer, CrmCustomFieldsView llWorkSheetUserinfoFiledsView, LinearLayout llWorkSheetUserinfoNone) {
    this.llWorkSheetUserinfoContainer = llWorkSheetUserinfoContainer;
    this.llWorkSheetUserinfoFiledsView = llWorkSheetUserinfoFiledsView;
    this.llWorkSheetUserinfoNone = llWorkSheetUserinfoNone;
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static WorkSheetUserinfoBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.ll_work_sheet_userinfo_container;
      LinearLayout llWorkSheetUserinfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (llWorkSheetUserinfoContainer == null) {
        break missingId;
      }

      id = R.id.ll_work_sheet_userinfo_filed_view;
      CrmCustomFieldsView llWorkSheetUserinfoFiledsView = ViewBindings.findChildViewById(rootView, id);
      if (llWorkSheetUserinfoFiledsView == null) {
        break missingId;
      }

      id = R.id.ll_work_sheet_userinfo_none;
      LinearLayout llWorkSheetUserinfoNone = ViewBindings.findChildViewById(rootView, id);
      if (llWorkSheetUserinfoNone == null) {
        break missingId;
      }

      return new WorkSheetUserinfoBinding(llWorkSheetUserinfoContainer, llWorkSheetUserinfoFiledsView, llWorkSheetUserinfoNone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

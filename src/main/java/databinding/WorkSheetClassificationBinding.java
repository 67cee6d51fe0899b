package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;

/**
 * Typed views of the fragment_work_sheet_information layout; its root is the scroll view.
 */
public final class WorkSheetClassificationBinding {
  public final ScrollView slWorkSheetClassParent;

  public final LinearLayout llWorkSheetInfoContainer;

  public final LinearLayout llWorkSheetClassNone;

  private WorkSheetClassificationBinding(ScrollView slWorkSheetClassParent, LinearLayout llWorkSheetInfoContainer, LinearLayout llWorkSheetClassNone) {
    this.slWorkSheetClassParent = slWorkSheetClassParent;
    this.llWorkSheetInfoContainer = llWorkSheetInfoContainer;
    this.llWorkSheetClassNone = llWorkSheetClassNone;
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static WorkSheetClassificationBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.ll_work_sheet_info_container;
      LinearLayout llWorkSheetInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (llWorkSheetInfoContainer == null) {
        break missingId;
      }

      id = R.id.ll_work_sheet_class_none;
      LinearLayout llWorkSheetClassNone = ViewBindings.findChildViewById(rootView, id);
      if (llWorkSheetClassNone == null) {
        break missingId;
      }

      return new WorkSheetClassificationBinding((ScrollView) rootView, llWorkSheetInfoContainer, llWorkSheetClassNone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

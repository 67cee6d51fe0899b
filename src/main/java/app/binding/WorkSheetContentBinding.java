package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;

/**
 * Typed views of the work_sheet_content layout (the content editor with its attachment grid).
 */
public final class WorkSheetContentBinding {
  private final LinearLayout rootView;

  public final EditText etWorkSheetContent;

  public final GridView gvWorkSheetAnnexList;

  private WorkSheetContentBinding(LinearLayout rootView, EditText etWorkSheetContent, GridView gvWorkSheetAnnexList) {
    this.rootView = rootView;
    this.etWorkSheetContent = etWorkSheetContent;
    this.gvWorkSheetAnnexList = gvWorkSheetAnnexList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WorkSheetContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WorkSheetContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.work_sheet_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static WorkSheetContentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.et_work_sheet_content;
      EditText etWorkSheetContent = ViewBindings.findChildViewById(rootView, id);
      if (etWorkSheetContent == null) {
        break missingId;
      }

      id = R.id.gv_work_sheet_annex_list;
      GridView gvWorkSheetAnnexList = ViewBindings.findChildViewById(rootView, id);
      if (gvWorkSheetAnnexList == null) {
        break missingId;
      }

      return new WorkSheetContentBinding((LinearLayout) rootView, etWorkSheetContent, gvWorkSheetAnnexList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

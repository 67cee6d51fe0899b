package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;

/**
 * Typed views of the activity_create_work_sheet layout (the field list of a new worksheet).
 */
public final class ActivityCreateWorkSheetBinding {
  private final LinearLayout rootView;

  public final RecyclerView rvCreateWorkSheetList;

  private ActivityCreateWorkSheetBinding(LinearLayout rootView, RecyclerView rvCreateWorkSheetList) {
    this.rootView = rootView;
    this.rvCreateWorkSheetList = rvCreateWorkSheetList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityCreateWorkSheetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityCreateWorkSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_create_work_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static ActivityCreateWorkSheetBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.rv_create_work_sheet_list;
      RecyclerView rvCreateWorkSheetList = ViewBindings.findChildViewById(rootView, id);
      if (rvCreateWorkSheetList == null) {
        break missingId;
      }

      return new ActivityCreateWorkSheetBinding((LinearLayout) rootView, rvCreateWorkSheetList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

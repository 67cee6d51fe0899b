package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;

/**
 * Typed views of the work_sheet_create_associated_user layout (the field list of a new customer).
 */
public final class WorkSheetCreateAssociatedUserBinding {
  private final LinearLayout rootView;

  public final RecyclerView rlCreateWorkSheetAssignUserParent;

  private WorkSheetCreateAssociatedUserBinding(LinearLayout rootView, RecyclerView rlCreateWorkSheetAssignUserParent) {
    this.rootView = rootView;
    this.rlCreateWorkSheetAssignUserParent = rlCreateWorkSheetAssignUserParent;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WorkSheetCreateAssociatedUserBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WorkSheetCreateAssociatedUserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.work_sheet_create_associated_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first required view that the layout lacks.
   */
  public static WorkSheetCreateAssociatedUserBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.rl_create_work_sheet_assign_user_parent;
      RecyclerView rlCreateWorkSheetAssignUserParent = ViewBindings.findChildViewById(rootView, id);
      if (rlCreateWorkSheetAssignUserParent == null) {
        break missingId;
      }

      return new WorkSheetCreateAssociatedUserBinding((LinearLayout) rootView, rlCreateWorkSheetAssignUserParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

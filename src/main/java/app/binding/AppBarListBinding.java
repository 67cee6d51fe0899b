/*
 * Binds an already inflated layout whose root is a FrameLayout to typed references for its app
 * bar, coordinator, content layout, recycler view and spinner. The static bind method looks up
 * each view under the given root in a fixed order. It stops at the first view not found and throws
 * with that view's resource name. Only when all five are found does it build the binding, whose
 * fields are final and never null.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.spinnerpopwindow.SpinnerPopWindow;

public final class AppBarListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SpinnerPopWindow spinner;

  private AppBarListBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CoordinatorLayout coordinator, @NonNull LinearLayout contentLayout,
      @NonNull RecyclerView recyclerView, @NonNull SpinnerPopWindow spinner) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.spinner = spinner;
  }

  @NonNull
  public static AppBarListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a miss reports the id of the missing view.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinner;
      SpinnerPopWindow spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Runs only after all five lookups succeed. A root that is not a FrameLayout fails here with
      // ClassCastException rather than with the missing-view exception.
      return new AppBarListBinding((FrameLayout) rootView, appBar, coordinator, contentLayout,
          recyclerView, spinner);
    }
    // getResourceName turns the integer id into its full package:type/entry name for the message.
    // The NullPointerException carries no other detail about the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

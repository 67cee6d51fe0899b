/*
 * Binds an inflated layout with a ConstraintLayout root to its three frames, pullable list view
 * and pull-to-refresh layout. Only bind creates instances. It finds the five views under the root
 * in a fixed order and throws with the resource name of the first one absent. Otherwise it casts
 * the root and stores everything in final fields.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

public final class PullRefreshBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final FrameLayout frameThree;

  @NonNull
  public final PullableListView listView;

  @NonNull
  public final PullToRefreshLayout refreshLayout;

  private PullRefreshBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameOne,
      @NonNull FrameLayout frameTwo, @NonNull FrameLayout frameThree,
      @NonNull PullableListView listView, @NonNull PullToRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.frameThree = frameThree;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
  }

  @NonNull
  public static PullRefreshBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a miss reports the id of the missing view.
    int id;
    // These ids carry the pull_ prefix, so this binding fits only a layout that uses those ids,
    // not the frame_one and list_view ids RefreshListBinding reads.
    missingId: {
      id = R.id.pull_frame_one;
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = R.id.pull_frame_two;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      id = R.id.pull_frame_three;
      FrameLayout frameThree = ViewBindings.findChildViewById(rootView, id);
      if (frameThree == null) {
        break missingId;
      }

      id = R.id.pull_list_view;
      PullableListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.pull_refresh_layout;
      PullToRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // Reached only when all five views were found. The cast of the root to ConstraintLayout can
      // still fail with ClassCastException.
      return new PullRefreshBinding((ConstraintLayout) rootView, frameOne, frameTwo, frameThree,
          listView, refreshLayout);
    }
    // Builds the message from the full resource name of the id whose lookup broke out of the block
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

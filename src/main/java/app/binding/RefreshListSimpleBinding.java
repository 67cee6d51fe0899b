/*
 * Turns an inflated view tree into a holder of typed references, so callers can use the views
 * without repeated lookups. The only entry point is bind, which walks its ids in a fixed sequence
 * and stops at the first one that resolves to null, throwing NullPointerException with that
 * resource's name. Otherwise it casts the root and passes every found view to the private
 * constructor. All fields are final, so a binding does not change after bind returns.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to eight required views under simple_ ids, with no divider, unlike
 * CallLossMainFragmentBinding.
 */
public final class RefreshListSimpleBinding {
  /**
   * The view bind was called with, cast to ConstraintLayout; it is stored but not searched as one
   * of the required ids.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout contentLayout;

  public final FrameLayout topContainer;

  public final FrameLayout middleContainer;

  public final FrameLayout bottomContainer;

  public final PullableListView listView;

  public final PullToRefreshLayout refreshLayout;

  public final TextView firstText;

  public final TextView secondText;

  private RefreshListSimpleBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
      FrameLayout topContainer, FrameLayout middleContainer, FrameLayout bottomContainer,
      PullableListView listView, PullToRefreshLayout refreshLayout, TextView firstText,
      TextView secondText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.topContainer = topContainer;
    this.middleContainer = middleContainer;
    this.bottomContainer = bottomContainer;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  /**
   * Lookups go through the children of view, so an id on view itself is not matched. If view is
   * not a ViewGroup, the first lookup returns null and simple_content_layout is the id reported.
   */
  public static RefreshListSimpleBinding bind(View view) {
    int id;
    // Any break from this block skips the return and falls through to the throw, with id still
    // naming the lookup that failed.
    missingId: {
      id = R.id.simple_content_layout;
      ConstraintLayout contentLayout =
          (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.simple_content_layout);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.simple_top_container;
      FrameLayout topContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.simple_top_container);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.simple_middle_container;
      FrameLayout middleContainer =
          (FrameLayout) ViewBindings.findChildViewById(view, R.id.simple_middle_container);
      if (middleContainer == null) {
        break missingId;
      }

      id = R.id.simple_bottom_container;
      FrameLayout bottomContainer =
          (FrameLayout) ViewBindings.findChildViewById(view, R.id.simple_bottom_container);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.simple_list_view;
      // A view found under this id but of another type raises ClassCastException at this cast
      // instead of reaching the null test.
      PullableListView listView =
          (PullableListView) ViewBindings.findChildViewById(view, R.id.simple_list_view);
      if (listView == null) {
        break missingId;
      }

      id = R.id.simple_refresh_layout;
      PullToRefreshLayout refreshLayout =
          (PullToRefreshLayout) ViewBindings.findChildViewById(view, R.id.simple_refresh_layout);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.simple_first_text;
      TextView firstText = (TextView) ViewBindings.findChildViewById(view, R.id.simple_first_text);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.simple_second_text;
      TextView secondText = (TextView) ViewBindings.findChildViewById(view, R.id.simple_second_text);
      if (secondText == null) {
        break missingId;
      }

      // Reached only after every lookup passed its null test, so no argument here is null.
      return new RefreshListSimpleBinding((ConstraintLayout) view, contentLayout, topContainer,
          middleContainer, bottomContainer, listView, refreshLayout, firstText, secondText);
    }
    // getResourceName gives the package:type/name form, which becomes the end of the exception
    // message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

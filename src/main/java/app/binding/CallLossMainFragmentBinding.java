/*
 * Exposes nine descendants of an inflated view tree as typed public fields, and holds the tree's
 * root separately. An instance comes only from the static bind method. bind looks each view up by
 * resource id in a fixed order, casts it to its field type, and hands all of them to the private
 * constructor. When a lookup returns null, bind stops at once and throws a NullPointerException
 * naming that id's resource, so a returned binding has no null fields.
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

public final class CallLossMainFragmentBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; it is stored here but is not one of the
   * looked-up ids.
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

  public final View divider;

  private CallLossMainFragmentBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
      FrameLayout topContainer, FrameLayout middleContainer, FrameLayout bottomContainer,
      PullableListView listView, PullToRefreshLayout refreshLayout, TextView firstText,
      TextView secondText, View divider) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.topContainer = topContainer;
    this.middleContainer = middleContainer;
    this.bottomContainer = bottomContainer;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.divider = divider;
  }

  /**
   * Each ViewBindings.findChildViewById call searches the children of view, not view itself, and
   * returns the first match in child order. It returns null if view is not a ViewGroup. Every
   * field is required, so the method either returns a binding with all nine set or throws.
   */
  public static CallLossMainFragmentBinding bind(View view) {
    // Holds the id of the lookup in progress, so after a break it names the first view that was
    // not found. Example: if refresh_content_layout is found but refresh_top_container is not, the
    // break leaves id at R.id.refresh_top_container and only that name reaches the message.
    int id;
    // Labelled block: every failed lookup breaks out of it to the shared throw below, and only the
    // path where all lookups succeed returns from inside it.
    missingId: {
      id = R.id.refresh_content_layout;
      ConstraintLayout contentLayout =
          (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.refresh_content_layout);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.refresh_top_container;
      FrameLayout topContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.refresh_top_container);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.middle_container;
      FrameLayout middleContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.middle_container);
      if (middleContainer == null) {
        break missingId;
      }

      id = R.id.refresh_bottom_container;
      FrameLayout bottomContainer =
          (FrameLayout) ViewBindings.findChildViewById(view, R.id.refresh_bottom_container);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.refresh_list_view;
      PullableListView listView =
          (PullableListView) ViewBindings.findChildViewById(view, R.id.refresh_list_view);
      if (listView == null) {
        break missingId;
      }

      id = R.id.refresh_list_layout;
      PullToRefreshLayout refreshLayout =
          (PullToRefreshLayout) ViewBindings.findChildViewById(view, R.id.refresh_list_layout);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = (TextView) ViewBindings.findChildViewById(view, R.id.first_text);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView secondText = (TextView) ViewBindings.findChildViewById(view, R.id.second_text);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.divider;
      // Kept as a plain View, so no cast is applied and a view of any type with this id is
      // accepted.
      View divider = ViewBindings.findChildViewById(view, R.id.divider);
      if (divider == null) {
        break missingId;
      }

      // The root itself is cast here, after all lookups, so a root of another type fails with
      // ClassCastException only once every child was found.
      return new CallLossMainFragmentBinding((ConstraintLayout) view, contentLayout, topContainer,
          middleContainer, bottomContainer, listView, refreshLayout, firstText, secondText,
          divider);
    }
    // getResourceName turns the int id into its full package:type/name string for the message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

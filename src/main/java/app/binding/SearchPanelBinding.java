/*
 * Binds the search_panel layout, a LinearLayout root whose nine required children are a text
 * field, three frame containers, an image, a pull-to-refresh list and two texts. inflate creates
 * the layout, optionally attaches it and passes the root to bind. bind resolves the children by id
 * in a fixed order and throws NullPointerException naming the first one not found. A returned
 * binding therefore holds every view, and getRoot gives back its root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

import androidx.viewbinding.ViewBindings;

public final class SearchPanelBinding {
  private final LinearLayout rootView;

  public final EditText searchEdit;

  public final FrameLayout clearContainer;

  public final FrameLayout leftContainer;

  public final FrameLayout rightContainer;

  public final ImageView emptyIcon;

  public final PullableListView listView;

  public final PullToRefreshLayout refreshLayout;

  public final TextView titleView;

  public final TextView countView;

  private SearchPanelBinding(LinearLayout rootView, EditText searchEdit,
      FrameLayout clearContainer, FrameLayout leftContainer, FrameLayout rightContainer,
      ImageView emptyIcon, PullableListView listView, PullToRefreshLayout refreshLayout,
      TextView titleView, TextView countView) {
    this.rootView = rootView;
    this.searchEdit = searchEdit;
    this.clearContainer = clearContainer;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.emptyIcon = emptyIcon;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
    this.titleView = titleView;
    this.countView = countView;
  }

  /**
   * Each lookup scans the children of view and their subtrees and returns the first view with the
   * id in child order; view itself is not checked.
   */
  public static SearchPanelBinding bind(View view) {
    // Keeps the id being searched, so after a failure it identifies the view. For example, a tree
    // without search_title_view passes the first seven lookups and reports search_title_view.
    int id;
    missingId: {
      id = R.id.search_edit;
      EditText searchEdit = (EditText) ViewBindings.findChildViewById(view, R.id.search_edit);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.clear_container;
      FrameLayout clearContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.clear_container);
      if (clearContainer == null) {
        break missingId;
      }

      id = R.id.left_container;
      FrameLayout leftContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.left_container);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.right_container;
      FrameLayout rightContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.right_container);
      if (rightContainer == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.empty_icon);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.search_list_view;
      PullableListView listView =
          (PullableListView) ViewBindings.findChildViewById(view, R.id.search_list_view);
      if (listView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      PullToRefreshLayout refreshLayout =
          (PullToRefreshLayout) ViewBindings.findChildViewById(view, R.id.refresh_layout);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.search_title_view;
      TextView titleView = (TextView) ViewBindings.findChildViewById(view, R.id.search_title_view);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.count_view;
      TextView countView = (TextView) ViewBindings.findChildViewById(view, R.id.count_view);
      if (countView == null) {
        break missingId;
      }

      // Casts the root to LinearLayout after all nine lookups pass; a different root type gives
      // ClassCastException here.
      return new SearchPanelBinding((LinearLayout) view, searchEdit, clearContainer, leftContainer,
          rightContainer, emptyIcon, listView, refreshLayout, titleView, countView);
    }
    // Converts the int id stored above into its resource name for the exception text.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SearchPanelBinding inflate(LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  public static SearchPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the call returns the inflated layout root, which bind needs, while a
    // non-null parent still provides the root's layout params.
    View root = inflater.inflate(R.layout.search_panel, parent, false);
    // The parent is used only on this branch, so a null parent is accepted unless attachToParent
    // is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}

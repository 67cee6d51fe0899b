/*
 * Binds the search_bar layout, whose root is a LinearLayout holding a search field, clear, left
 * and right containers, an icon, a pull-to-refresh list and a count text. inflate creates the
 * layout, optionally adds it to a parent and calls bind. bind looks up the eight children under
 * search_bar_ ids in a fixed order and throws NullPointerException naming the first it cannot
 * find. Otherwise it casts the root and builds the binding, and getRoot returns that same
 * LinearLayout.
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

public final class SearchBarBinding {
  /**
   * Typed as LinearLayout, so bind casts the root to LinearLayout, not ConstraintLayout.
   */
  private final LinearLayout rootView;

  public final EditText searchEdit;

  public final FrameLayout clearContainer;

  public final FrameLayout leftContainer;

  public final FrameLayout rightContainer;

  public final ImageView emptyIcon;

  public final PullableListView listView;

  public final PullToRefreshLayout refreshLayout;

  public final TextView countView;

  private SearchBarBinding(LinearLayout rootView, EditText searchEdit,
      FrameLayout clearContainer, FrameLayout leftContainer, FrameLayout rightContainer,
      ImageView emptyIcon, PullableListView listView, PullToRefreshLayout refreshLayout,
      TextView countView) {
    this.rootView = rootView;
    this.searchEdit = searchEdit;
    this.clearContainer = clearContainer;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.emptyIcon = emptyIcon;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
    this.countView = countView;
  }

  public static SearchBarBinding bind(View view) {
    // Set before each lookup. For example, if search_bar_edit and search_bar_clear_container are
    // found but search_bar_left_container is not, id stays at that third id and the message names
    // it.
    int id;
    missingId: {
      id = R.id.search_bar_edit;
      EditText searchEdit = (EditText) ViewBindings.findChildViewById(view, R.id.search_bar_edit);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_bar_clear_container;
      FrameLayout clearContainer =
          (FrameLayout) ViewBindings.findChildViewById(view, R.id.search_bar_clear_container);
      if (clearContainer == null) {
        break missingId;
      }

      id = R.id.search_bar_left_container;
      FrameLayout leftContainer =
          (FrameLayout) ViewBindings.findChildViewById(view, R.id.search_bar_left_container);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.search_bar_right_container;
      FrameLayout rightContainer =
          (FrameLayout) ViewBindings.findChildViewById(view, R.id.search_bar_right_container);
      if (rightContainer == null) {
        break missingId;
      }

      id = R.id.search_bar_empty_icon;
      ImageView emptyIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.search_bar_empty_icon);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.search_bar_list_view;
      PullableListView listView =
          (PullableListView) ViewBindings.findChildViewById(view, R.id.search_bar_list_view);
      if (listView == null) {
        break missingId;
      }

      id = R.id.search_bar_refresh_layout;
      PullToRefreshLayout refreshLayout =
          (PullToRefreshLayout) ViewBindings.findChildViewById(view, R.id.search_bar_refresh_layout);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.search_bar_count_view;
      TextView countView = (TextView) ViewBindings.findChildViewById(view, R.id.search_bar_count_view);
      if (countView == null) {
        break missingId;
      }

      // The root is cast last, so a root of another type fails with ClassCastException only after
      // all eight lookups succeed.
      return new SearchBarBinding((LinearLayout) view, searchEdit, clearContainer, leftContainer,
          rightContainer, emptyIcon, listView, refreshLayout, countView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SearchBarBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent or attachment, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  public static SearchBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the inflater returns the layout root
    // for bind and the parent only supplies its layout params.
    View root = inflater.inflate(R.layout.search_bar, parent, false);
    // Adding is done manually after inflation; with attachToParent true the parent must not be
    // null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}

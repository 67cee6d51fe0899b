/*
 * Binds the tab_pager layout: a ConstraintLayout root with a horizontal scroll view, a
 * PagerTabLayout and a ViewPagerFixed. inflate builds and optionally attaches the layout before
 * calling bind. bind looks the three views up by id in order and throws NullPointerException
 * naming the first one not found. getRoot returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.pager.PagerTabLayout;
import com.qiyukf.desk.widget.ViewPagerFixed;

import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding {
  private final ConstraintLayout rootView;

  public final HorizontalScrollView scrollView;

  public final PagerTabLayout tabLayout;

  public final ViewPagerFixed viewPager;

  private TabPagerBinding(ConstraintLayout rootView, HorizontalScrollView scrollView,
      PagerTabLayout tabLayout, ViewPagerFixed viewPager) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  public static TabPagerBinding bind(View view) {
    // Records each id before its lookup, so if scroll_view and tab_layout exist but view_pager
    // does not, the message names view_pager.
    int id;
    missingId: {
      id = R.id.scroll_view;
      HorizontalScrollView scrollView =
          (HorizontalScrollView) ViewBindings.findChildViewById(view, R.id.scroll_view);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      PagerTabLayout tabLayout = (PagerTabLayout) ViewBindings.findChildViewById(view, R.id.tab_layout);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPagerFixed viewPager = (ViewPagerFixed) ViewBindings.findChildViewById(view, R.id.view_pager);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast after the three lookups, so a non-ConstraintLayout root fails with
      // ClassCastException.
      return new TabPagerBinding((ConstraintLayout) view, scrollView, tabLayout, viewPager);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static TabPagerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TabPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root; attaching, when asked for, happens on
    // the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.tab_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}

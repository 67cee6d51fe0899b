/*
 * Binds a FrameLayout root with four required children: a container, a SwitchTabView, a title text
 * and a ViewPager. bind looks them up in that order and either returns a binding holding all of
 * them or throws NullPointerException naming the first id not found.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.SwitchTabView;

import androidx.viewbinding.ViewBindings;

public final class TabPagerHeaderBinding {
  private final FrameLayout rootView;

  public final FrameLayout container;

  public final SwitchTabView tabView;

  public final TextView titleView;

  public final ViewPager pager;

  private TabPagerHeaderBinding(FrameLayout rootView, FrameLayout container,
      SwitchTabView tabView, TextView titleView, ViewPager pager) {
    this.rootView = rootView;
    this.container = container;
    this.tabView = tabView;
    this.titleView = titleView;
    this.pager = pager;
  }

  public static TabPagerHeaderBinding bind(View view) {
    // After a failed lookup this still holds its id. For example, a tree lacking header_title_view
    // reports that id, and pager is never searched.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(view, R.id.container);
      if (container == null) {
        break missingId;
      }

      id = R.id.tab_view;
      SwitchTabView tabView = (SwitchTabView) ViewBindings.findChildViewById(view, R.id.tab_view);
      if (tabView == null) {
        break missingId;
      }

      id = R.id.header_title_view;
      TextView titleView = (TextView) ViewBindings.findChildViewById(view, R.id.header_title_view);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = (ViewPager) ViewBindings.findChildViewById(view, R.id.pager);
      if (pager == null) {
        break missingId;
      }

      // The root is cast to FrameLayout last, so a root of another type raises ClassCastException
      // only after all four children were found.
      return new TabPagerHeaderBinding((FrameLayout) view, container, tabView, titleView, pager);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the tab_layout layout, rooted in a ConstraintLayout, to its image, tab strip, title text,
 * a plain view and a view pager. inflate creates the view hierarchy and hands its root to bind,
 * and bind also accepts an existing view. bind finds the five children in a fixed order, then
 * either throws naming the first absent id or returns an instance with every field set. getRoot
 * returns the stored root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qiyukf.desk.R;

public final class TabLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Bound from R.id.title_tool_bar_shaow_view and typed as View. Renaming that id in the layout
   * requires the same spelling to change in bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ViewPager viewPager;

  private TabLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull TabLayout tabLayout, @NonNull TextView titleText, @NonNull View divider,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.divider = divider;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Adding is done afterwards so that bind sees the
    // inflated root, and attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabLayoutBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a miss reports the id of the missing view.
    int id;
    missingId: {
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.title_tool_bar_shaow_view;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Built only once all five lookups succeed. A root of another type throws ClassCastException
      // at this cast.
      return new TabLayoutBinding((ConstraintLayout) rootView, imageView, tabLayout, titleText,
          divider, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

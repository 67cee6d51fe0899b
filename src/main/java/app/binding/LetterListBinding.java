/*
 * Binds the letter_list layout: a ConstraintLayout root with three frame containers, a nested
 * content layout, a letter index view, a list and a title. inflate builds the layout, optionally
 * adds it to a parent and calls bind. bind resolves the seven children by id in order and throws
 * NullPointerException naming the first one not found. getRoot hands back the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.index.LetterIndexView;

import androidx.viewbinding.ViewBindings;

public final class LetterListBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout topContainer;

  public final FrameLayout bottomContainer;

  public final ConstraintLayout contentLayout;

  public final LetterIndexView letterIndexView;

  public final ListView listView;

  public final TextView titleView;

  public final FrameLayout footerContainer;

  private LetterListBinding(ConstraintLayout rootView, FrameLayout topContainer,
      FrameLayout bottomContainer, ConstraintLayout contentLayout,
      LetterIndexView letterIndexView, ListView listView, TextView titleView,
      FrameLayout footerContainer) {
    this.rootView = rootView;
    this.topContainer = topContainer;
    this.bottomContainer = bottomContainer;
    this.contentLayout = contentLayout;
    this.letterIndexView = letterIndexView;
    this.listView = listView;
    this.titleView = titleView;
    this.footerContainer = footerContainer;
  }

  public static LetterListBinding bind(View view) {
    // Updated before every lookup, so after a break it still holds the failed id. For example, if
    // top_container and bottom_container are found but content_layout is not, the message names
    // content_layout.
    int id;
    missingId: {
      id = R.id.top_container;
      FrameLayout topContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.top_container);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      FrameLayout bottomContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.bottom_container);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout =
          (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.content_layout);
      if (contentLayout == null) {
        break missingId;
      }

      // Matches only the letter_list_ prefixed id; a view carrying any other id is not returned,
      // even if it has the same type.
      id = R.id.letter_list_index_view;
      LetterIndexView letterIndexView =
          (LetterIndexView) ViewBindings.findChildViewById(view, R.id.letter_list_index_view);
      if (letterIndexView == null) {
        break missingId;
      }

      id = R.id.letter_list_view;
      ListView listView = (ListView) ViewBindings.findChildViewById(view, R.id.letter_list_view);
      if (listView == null) {
        break missingId;
      }

      id = R.id.letter_list_title_view;
      TextView titleView = (TextView) ViewBindings.findChildViewById(view, R.id.letter_list_title_view);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.footer_container;
      FrameLayout footerContainer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.footer_container);
      if (footerContainer == null) {
        break missingId;
      }

      // The root is cast last, so a wrong root type surfaces as ClassCastException only after
      // every child lookup passes.
      return new LetterListBinding((ConstraintLayout) view, topContainer, bottomContainer,
          contentLayout, letterIndexView, listView, titleView, footerContainer);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static LetterListBinding inflate(LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  public static LetterListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params for the
    // root without adding it, so the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.letter_list, parent, false);
    // Adding by hand keeps bind working on the layout root; this branch needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}

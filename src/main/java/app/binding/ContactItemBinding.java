/*
 * Gives typed access to the eight required views of the contact_item layout, under a
 * ConstraintLayout root. inflate creates that layout, optionally adds it to a parent, and passes
 * the root to bind. bind finds each view by id in a fixed order and either builds the binding or
 * throws NullPointerException naming the first id not found. getRoot returns that same root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.index.LetterIndexView;

import androidx.viewbinding.ViewBindings;

public final class ContactItemBinding {
  private final ConstraintLayout rootView;

  public final Button button;

  public final FrameLayout frameLayout;

  public final ImageView imageView;

  public final LetterIndexView letterIndexView;

  public final LinearLayout linearLayout;

  public final ListView listView;

  public final TextView titleView;

  public final TextView subtitleView;

  private ContactItemBinding(ConstraintLayout rootView, Button button, FrameLayout frameLayout,
      ImageView imageView, LetterIndexView letterIndexView, LinearLayout linearLayout,
      ListView listView, TextView titleView, TextView subtitleView) {
    this.rootView = rootView;
    this.button = button;
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.letterIndexView = letterIndexView;
    this.linearLayout = linearLayout;
    this.listView = listView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  /**
   * Searches only below view, through its children, so the root's own id is never matched; every
   * field must be found for a binding to be returned.
   */
  public static ContactItemBinding bind(View view) {
    // Tracks the current lookup so the throw after the block reports the first absent view; once
    // one lookup fails, later ids are not searched.
    int id;
    missingId: {
      id = R.id.button;
      Button button = (Button) ViewBindings.findChildViewById(view, R.id.button);
      if (button == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.frame_layout);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.image_view);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.letter_index_view;
      LetterIndexView letterIndexView =
          (LetterIndexView) ViewBindings.findChildViewById(view, R.id.letter_index_view);
      if (letterIndexView == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.linear_layout);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = (ListView) ViewBindings.findChildViewById(view, R.id.list_view);
      if (listView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = (TextView) ViewBindings.findChildViewById(view, R.id.title_view);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(view, R.id.subtitle_view);
      if (subtitleView == null) {
        break missingId;
      }

      // Casts the root only after the eight lookups, so a non-ConstraintLayout root raises
      // ClassCastException rather than the NullPointerException below.
      return new ContactItemBinding((ConstraintLayout) view, button, frameLayout, imageView,
          letterIndexView, linearLayout, listView, titleView, subtitleView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ContactItemBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  public static ContactItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent; a parent, when given, only supplies layout params for the root.
    View root = inflater.inflate(R.layout.contact_item, parent, false);
    // Attachment is done by hand, after inflation and before bind; a true flag with a null parent
    // throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}

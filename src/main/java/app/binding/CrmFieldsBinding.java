/*
 * Gives typed, non-null access to the fourteen views of the crm_fields layout, whose root is a
 * LinearLayout. Callers either inflate the layout through one of the inflate methods or pass an
 * existing view to bind. Both paths end in bind, which looks up the views in a fixed order and
 * throws with the resource name of the first missing view, so a binding is only built with every
 * field set. getRoot returns the root that bind cast and stored.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView;

public final class CrmFieldsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout bottomRow;

  @NonNull
  public final ConstraintLayout footerRow;

  @NonNull
  public final ConstraintLayout middleRow;

  @NonNull
  public final ConstraintLayout topRow;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView avatarImage;

  /**
   * Looked up by R.id.crm_content_layout; the field name drops the crm_ prefix, as titleText does
   * for R.id.crm_title_text.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CrmCustomFieldsView customFieldsView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  private CrmFieldsBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout bottomRow,
      @NonNull ConstraintLayout footerRow, @NonNull ConstraintLayout middleRow,
      @NonNull ConstraintLayout topRow, @NonNull FrameLayout frameContainer,
      @NonNull ImageView avatarImage, @NonNull LinearLayout contentLayout,
      @NonNull CrmCustomFieldsView customFieldsView, @NonNull TextView hintText,
      @NonNull TextView labelText, @NonNull TextView noteText, @NonNull TextView subtitleText,
      @NonNull TextView titleText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.bottomRow = bottomRow;
    this.footerRow = footerRow;
    this.middleRow = middleRow;
    this.topRow = topRow;
    this.frameContainer = frameContainer;
    this.avatarImage = avatarImage;
    this.contentLayout = contentLayout;
    this.customFieldsView = customFieldsView;
    this.hintText = hintText;
    this.labelText = labelText;
    this.noteText = noteText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrmFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the root gets no layout params from a
    // parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrmFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from it.
    // Attaching is left false and done by hand below, so bind always receives the layout's own
    // root rather than the parent.
    View root = inflater.inflate(R.layout.crm_fields, parent, false);
    // Passing true with a null parent throws NullPointerException here, because parent is
    // dereferenced without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrmFieldsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a miss reports the id of the missing view.
    int id;
    // Labelled block: any break lands on the throw below with id still holding the failed lookup.
    // The block ends in a return, so the throw is reached only through a break.
    missingId: {
      id = R.id.bottom_row;
      ConstraintLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.footer_row;
      ConstraintLayout footerRow = ViewBindings.findChildViewById(rootView, id);
      if (footerRow == null) {
        break missingId;
      }

      id = R.id.middle_row;
      ConstraintLayout middleRow = ViewBindings.findChildViewById(rootView, id);
      if (middleRow == null) {
        break missingId;
      }

      id = R.id.top_row;
      ConstraintLayout topRow = ViewBindings.findChildViewById(rootView, id);
      if (topRow == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // Example: if every row and frame id resolves but R.id.avatar_image does not, six lookups
      // have run and id is R.id.avatar_image. The message then ends with that id's resource name,
      // and later views such as valueText are never searched.
      id = R.id.avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.crm_content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.custom_fields_view;
      CrmCustomFieldsView customFieldsView = ViewBindings.findChildViewById(rootView, id);
      if (customFieldsView == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.crm_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The cast happens only after all fourteen lookups. A root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view error.
      return new CrmFieldsBinding((LinearLayout) rootView, bottomRow, footerRow, middleRow,
          topRow, frameContainer, avatarImage, contentLayout, customFieldsView, hintText,
          labelText, noteText, subtitleText, titleText, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

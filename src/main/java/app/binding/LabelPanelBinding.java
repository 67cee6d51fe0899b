/*
 * Binds a ConstraintLayout root and its panel and label children. bind casts the root, looks up
 * the two children in order, and throws NullPointerException naming the first id it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qiyukf.desk.R;

import androidx.viewbinding.ViewBindings;

public final class LabelPanelBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout contentLayout;

  public final LinearLayout panel;

  public final TextView label;

  private LabelPanelBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
      LinearLayout panel, TextView label) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.panel = panel;
    this.label = label;
  }

  public static LabelPanelBinding bind(View view) {
    // The root view doubles as the content layout.
    ConstraintLayout contentLayout = (ConstraintLayout) view;
    // Set before each lookup so the throw below reports whether panel or label was the one not
    // found; the root cast above runs first, so a root of the wrong type fails before any lookup.
    int id;
    missingId: {
      id = R.id.panel;
      LinearLayout panel = (LinearLayout) ViewBindings.findChildViewById(view, R.id.panel);
      if (panel == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(view, R.id.label);
      if (label == null) {
        break missingId;
      }

      // rootView and contentLayout receive the same object, so both fields point at the root.
      return new LabelPanelBinding((ConstraintLayout) view, contentLayout, panel, label);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the recycler_list layout, a ConstraintLayout root holding one RecyclerView. inflate
 * creates and optionally attaches the layout, and bind finds recycler_view or throws
 * NullPointerException with its resource name. getRoot returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;

import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  private RecyclerListBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  public static RecyclerListBinding bind(View view) {
    // With a single lookup, the throw can only ever name recycler_view.
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      return new RecyclerListBinding((ConstraintLayout) view, recyclerView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static RecyclerListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_list, parent, false);
    // Attaching happens after inflation with attachToRoot false, so the inflated root, not the
    // parent, goes to bind; a null parent here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}

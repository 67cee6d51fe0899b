/*
 * Holds four required children of an inflated row layout whose root must be a ConstraintLayout,
 * each located once in bind and then exposed as a final field. bind checks container, avatarImage,
 * infoLayout and nameText in that order and builds the holder only after all four are found, so
 * callers never see a partly filled instance.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.qiyukf.desk.R;

public final class ItemSessionBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout container;
    public final ImageView avatarImage;
    public final LinearLayout infoLayout;
    public final TextView nameText;

    private ItemSessionBinding(
            ConstraintLayout rootView,
            ConstraintLayout container,
            ImageView avatarImage,
            LinearLayout infoLayout,
            TextView nameText
    ) {
        this.rootView = rootView;
        this.container = container;
        this.avatarImage = avatarImage;
        this.infoLayout = infoLayout;
        this.nameText = nameText;
    }

    public static ItemSessionBinding bind(View view) {
        // Before each lookup, id is set to the view being searched for, so the thrown message
        // names the first missing one; for example, a row lacking only nameText reports nameText.
        int id = R.id.container;
        ConstraintLayout container = ViewBindings.findChildViewById(view, R.id.container);
        if (container != null) {
            id = R.id.avatarImage;
            ImageView avatarImage = ViewBindings.findChildViewById(view, R.id.avatarImage);
            if (avatarImage != null) {
                id = R.id.infoLayout;
                LinearLayout infoLayout = ViewBindings.findChildViewById(view, R.id.infoLayout);
                if (infoLayout != null) {
                    id = R.id.nameText;
                    TextView nameText = ViewBindings.findChildViewById(view, R.id.nameText);
                    if (nameText != null) {
                        // The root cast throws ClassCastException if the passed view is not a
                        // ConstraintLayout.
                        return new ItemSessionBinding(
                                (ConstraintLayout) view,
                                container,
                                avatarImage,
                                infoLayout,
                                nameText
                        );
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

/*
 * Holds the two required children of an inflated layout whose root must be a ConstraintLayout,
 * located once in bind and then exposed as final fields. bind looks up the container first and the
 * text second, and builds the holder only when both exist.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.qiyukf.desk.R;

public final class BadgeBinding {
    private final ConstraintLayout rootView;
    public final FrameLayout badgeContainer;
    public final TextView badgeText;

    private BadgeBinding(
            ConstraintLayout rootView,
            FrameLayout badgeContainer,
            TextView badgeText
    ) {
        this.rootView = rootView;
        this.badgeContainer = badgeContainer;
        this.badgeText = badgeText;
    }

    public static BadgeBinding bind(View view) {
        // id always names the lookup in progress, so if only the container is found, the exception
        // reports badgeText.
        int id = R.id.badgeContainer;
        FrameLayout badgeContainer = ViewBindings.findChildViewById(view, R.id.badgeContainer);
        if (badgeContainer != null) {
            id = R.id.badgeText;
            TextView badgeText = ViewBindings.findChildViewById(view, R.id.badgeText);
            if (badgeText != null) {
                return new BadgeBinding((ConstraintLayout) view, badgeContainer, badgeText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

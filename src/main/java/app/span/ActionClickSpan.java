/*
 * Clickable text span that keeps a label and a target. When tapped, it passes them with its
 * context to the LinkHandler given through setListener, and without a listener the tap does
 * nothing. It keeps ClickableSpan's default link drawing.
 */
package app.span;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import app.richtext.LinkHandler;

public class ActionClickSpan extends ClickableSpan {

    private Context context;
    private String label;
    private String target;
    private LinkHandler listener;

    public ActionClickSpan(Context context, String label, String target) {
        this.context = context;
        this.label = label;
        this.target = target;
    }

    public void setListener(LinkHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onTagClick(context, label, target);
        }
    }
}

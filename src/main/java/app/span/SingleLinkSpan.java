/*
 * Clickable span holding one string, which a tap forwards with the context to
 * LinkHandler.onLinkClick. It draws in the paint's link color.
 */
package app.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.richtext.LinkHandler;

public class SingleLinkSpan extends ClickableSpan {


    private Context context;
    private String text;
    private LinkHandler listener;

    public SingleLinkSpan(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void setListener(LinkHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // Without a listener set through setListener, the tap is ignored.
        if (listener != null) {
            listener.onLinkClick(context, text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        //去掉下划线
        ds.setUnderlineText(false);
    }
}

/*
 * Clickable span for one entry of a list. A tap hands the whole list and the stored position, with
 * the context, to LinkHandler.onImageClick, and nothing happens until setListener supplies a
 * handler.
 */
package app.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.richtext.LinkHandler;

import java.util.List;

public class ListClickSpan extends ClickableSpan {

    private Context context;
    private List<String> items;
    private int position;
    private LinkHandler listener;

    public ListClickSpan(Context context, List<String> items, int position) {
        this.context = context;
        this.items = items;
        this.position = position;
    }

    public void setListener(LinkHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onImageClick(context, items, position);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        //去掉下划线
        ds.setUnderlineText(false);
    }
}

/*
 * Turns touches on a TextView into clicks and long presses on the ClickableSpan under the finger.
 * onTouch maps each down, up or cancel event to a character offset. On a link, a down event arms a
 * delayed LongPressRunnable, and an up event before the timeout cancels it and clicks the first
 * span at that offset. The pressed flag is shared between the two: the runnable clears it once it
 * has fired, so a later up event no longer clicks.
 */
package app.chat;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.TextView;

public class LinkTouchListener implements View.OnTouchListener {

    public static LinkTouchListener create() {
        return new LinkTouchListener();
    }

    /**
     * Created on the first touch and bound to that first view, then reused for every later touch.
     */
    private LongPressRunnable longPressTask;
    private boolean pressed;

    private void performSpanClick(final ClickableSpan span, final View view) {
        try {
            span.onClick(view);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        if (this.longPressTask == null) this.longPressTask = new LongPressRunnable(view);

        TextView widget = (TextView) view;
        // Clearing the movement method keeps the TextView from handling link taps itself, so only
        // this listener reacts to them.
        widget.setMovementMethod(null);
        CharSequence text = widget.getText();
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch point into the layout's own space by removing the padding and adding
            // the scroll offset, which is what getLineForVertical and getOffsetForHorizontal
            // expect.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_DOWN) {
                    this.pressed = true;
                    view.postDelayed(this.longPressTask, ViewConfiguration.getLongPressTimeout());
                } else {
                    if (this.pressed) {
                        view.removeCallbacks(this.longPressTask);
                        if (action == MotionEvent.ACTION_UP) {
                            performSpanClick(links[0], widget);
                        }
                    }
                }
                // Consuming events over a link keeps the gesture coming to this listener;
                // returning false elsewhere leaves the event to the view.
                return true;
            }
        }
        return false;
    }

    private class LongPressRunnable implements Runnable {
        private View view;

        LongPressRunnable(View view) {
            this.view = view;
        }

        public void run() {
            View current = this.view;
            boolean handled = current.performLongClick();
            // Walks up the parents until one handles the long click or a parent that is not a View
            // ends the walk.
            while (!handled) {
                ViewParent parent = current.getParent();
                if (!(parent instanceof View)) break;
                current = (View) parent;
                handled = current.performLongClick();
            }
            LinkTouchListener.this.pressed = false;
        }
    }
}

package scroll;

import android.view.View;
import android.widget.ListView;

/**
 * Scrolling helpers for the message ListView. Positions are adapter positions; the list's header
 * rows are added where the ListView needs them.
 */
public final class ListScrollUtils {

    /** Whether the last row is on screen (an empty list counts as scrolled to the end). */
    public static boolean isLastItemVisible(ListView listView) {
        int count = listView.getCount();
        return count == 0 || listView.getLastVisiblePosition() >= count - 1;
    }

    public static void scrollToBottom(ListView listView, long delay) {
        listView.postDelayed(() -> {
            int count = listView.getCount();
            if (count > 0) {
                listView.setSelection(count - 1);
            }
        }, delay);
    }

    /** Puts the row of the adapter position offset pixels below the top, after delay ms. */
    public static void scrollToPosition(ListView listView, int position, int offset, long delay) {
        listView.postDelayed(() -> listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), offset), delay);
    }

    /** The view holder kept in the tag of the row of the adapter position, or null when that row is off screen. */
    public static Object getViewHolder(ListView listView, int position) {
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if (index < 0 || index >= listView.getChildCount()) {
            return null;
        }
        View child = listView.getChildAt(index);
        return child == null ? null : child.getTag();
    }
}

/*
 * Insets every RecyclerView item by the same amount on all four sides.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int space; // 间距

    public SpacingItemDecoration(int space) {
        this.space = space;
    }

    /**
     * Ignores view, parent and state, so every item, the first and last included, gets the same
     * pixel offsets. In a vertical list with space 8, neighbours sit 16 apart and the ends 8 from
     * the edge.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
    }
}

/*
 * Enables long-press drag reordering in a RecyclerView, with swiping switched off. Each drag step
 * is reported to the listener as a chain of adjacent position pairs before the adapter is told
 * about the move. The whole list is rebound once the drag ends.
 */
package dragdrop;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.OnItemCheckedListener;

public class ItemMoveCallback extends ItemTouchHelper.Callback {
    private final RecyclerView.Adapter adapter;
    private OnItemCheckedListener onItemListener;

    public ItemMoveCallback(RecyclerView.Adapter adapter, OnItemCheckedListener onItemListener) {
        this.adapter = adapter;
        this.onItemListener = onItemListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Drag flags use ItemTouchHelper's UP 1, DOWN 2, LEFT 4 and RIGHT 8. Grids drag in all
            // four directions (15), horizontal lists left and right (12), and vertical lists up
            // and down (3). Swipe flags have no effect because swiping is disabled, and other
            // layout managers get 0, so their items cannot be dragged.
            return makeMovementFlags(15, 0);
        }
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0;
        }
        int orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();
        if (orientation == 0) {
            return makeMovementFlags(12, 3);
        }
        return makeMovementFlags(3, 12);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The move is split into single steps. For example, a move from 2 to 5 reports (2,3),
        // (3,4), (4,5), and a move from 5 to 2 reports (5,4), (4,3), (3,2), each with false as the
        // third argument.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                OnItemCheckedListener onItemListener = this.onItemListener;
                if (onItemListener != null) {
                    onItemListener.onItemChecked(i, i + 1, false);
                }
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                OnItemCheckedListener onItemListener = this.onItemListener;
                if (onItemListener != null) {
                    onItemListener.onItemChecked(i, i - 1, false);
                }
            }
        }
        this.adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A null holder means the drag has ended, so the full list is rebound after the
        // step-by-step moves.
        if (viewHolder == null) {
            this.adapter.notifyDataSetChanged();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
}

package stats.ui;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the statistics lists: rows that show on the first screen (below the visible
 * count) fade in and out, the rows below them change at once.
 */
public class ListItemAnimator extends DefaultItemAnimator {

    private int visibleItemCount = Integer.MAX_VALUE;

    public void setAddAnimDuration(long duration) {
        setAddDuration(duration);
    }

    public void setRemoveAnimDuration(long duration) {
        setRemoveDuration(duration);
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (holder.getLayoutPosition() >= visibleItemCount) {
            dispatchAddFinished(holder);
            return false;
        }
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (holder.getLayoutPosition() >= visibleItemCount) {
            dispatchRemoveFinished(holder);
            return false;
        }
        return super.animateRemove(holder);
    }
}

package app.browser;

import android.os.Bundle;

import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

/**
 * A tab of the worksheet detail (WorkSheetDetailFragment): it is handed the current sheet and
 * redraws itself from it; a change it makes to the sheet goes back to the detail through the
 * listener.
 */
public abstract class BaseWorkSheetFragment extends TabFragment {

    public interface WorkSheetTabListener {
        void onWorkSheetChanged(WorkSheetItem worksheet);
    }

    protected WorkSheetItem sheetItem;
    private WorkSheetTabListener listener;

    /**
     * Draws the tab from sheetItem; called once the view exists and a sheet is set.
     */
    protected abstract void refreshView();

    public void setListener(WorkSheetTabListener listener) {
        this.listener = listener;
    }

    public WorkSheetItem getWorkSheet() {
        return sheetItem;
    }

    public void setWorkSheet(WorkSheetItem worksheet) {
        this.sheetItem = worksheet;
        if (worksheet != null && isAdded() && getView() != null) {
            refreshView();
        }
    }

    /**
     * Tells the detail that this tab changed the sheet.
     */
    protected void refreshSheet(WorkSheetItem worksheet) {
        if (listener != null) {
            listener.onWorkSheetChanged(worksheet);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (sheetItem != null) {
            refreshView();
        }
    }
}

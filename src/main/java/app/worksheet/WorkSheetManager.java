/*
 * Process-wide singleton that listens for custom push notifications and, for worksheet commands,
 * posts a system notification whose tap opens SplashActivity with the worksheet id.
 * registerObserver must be called before any notification reaches it. It also holds an in-memory
 * list of worksheet items and a thread-safe list of pending ids that callers fill, read and clear.
 */
package app.worksheet;

import android.content.Intent;
import android.text.TextUtils;

import app.BaseApplication;
import app.notification.MessageNotifier;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.AnnouncementNotification;
import com.qiyukf.desk.ui.main.SplashActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkSheetManager {
    private List<WorkSheetItem> worksheetItems = new ArrayList<>();
    /**
     * CopyOnWriteArrayList lets adds and clears run from other threads while a caller iterates.
     * getPendingIds returns this live list, so later changes are visible through the returned
     * reference.
     */
    private List<Long> pendingIds = new CopyOnWriteArrayList<>();

    private WorkSheetManager() {

    }

    /**
     * The holder class defers creating the instance until getInstance first runs; JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static WorkSheetManager INSTANCE = new WorkSheetManager();
    }

    public static WorkSheetManager getInstance() {
        return WorkSheetManager.SingletonHolder.INSTANCE;
    }

    public void registerObserver() {
        // The true argument registers the observer, and each notification is then routed to
        // onCustomNotification.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(
                customNotification -> onCustomNotification(customNotification), true);
    }

    private void onCustomNotification(CustomNotification notification) {
        // The cast expects every custom notification to carry a CommandAttachment; a notification
        // whose attachment is null is ignored.
        CommandAttachment attachment = (CommandAttachment) notification.getAttachment();
        if (null == attachment) {
            return;
        }
        // 115: worksheet notification command
        if (attachment.getCmdId() == 115) {
            AnnouncementNotification announcement = (AnnouncementNotification) attachment;
            showNotification(notification.getTime(), announcement);
        }
    }

    private void showNotification(long time, AnnouncementNotification announcementNotification) {
        // CLEAR_TOP together with SINGLE_TOP reuses an existing SplashActivity instead of stacking
        // a new one. NEW_TASK is needed because the intent is started from the application
        // context.
        Intent intent = new Intent(BaseApplication.getInstance(), SplashActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra(SplashActivity.workSheetExtra, announcementNotification.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title;
        String content;
        // With no message text, the qiyu_title_worksheet_new string resource is the title and the
        // announcement title becomes the body; otherwise the title and message are used as given.
        if (TextUtils.isEmpty(announcementNotification.getMsg())) {
            title = BaseApplication.getInstance().getString(R.string.qiyu_title_worksheet_new);
            content = announcementNotification.getTitle();
        } else {
            title = announcementNotification.getTitle();
            content = announcementNotification.getMsg();
        }
        MessageNotifier.showSysMessage(title, content, time, intent);
    }

    public void addItems(List<WorkSheetItem> items) {
        if (worksheetItems != null) {
            worksheetItems.addAll(items);
        }
    }

    /**
     * Replaces the held items in place, keeping the same list object.
     */
    public void setItems(List<WorkSheetItem> items) {
        if (worksheetItems != null) {
            worksheetItems.clear();
            worksheetItems.addAll(items);
        }
    }

    public void cancelNotifications() {
        MessageNotifier.cancelSysNotification();
    }

    public void addPendingId(Long pendingId) {
        pendingIds.add(pendingId);
    }

    public List<Long> getPendingIds() {
        return pendingIds;
    }

    public void clearPendingIds() {
        pendingIds.clear();
    }
}

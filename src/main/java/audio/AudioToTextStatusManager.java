package audio;

import android.os.Handler;

import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.notification.MsgTextNotification;

import java.util.ArrayList;
import java.util.Iterator;

import app.tuple.Pair;
import app.thread.HandlerFactory;

/**
 * Process-wide singleton that delays message status refreshes, matching messages by UUID. Two
 * lists hold pending refreshes and one holds notification texts waiting to be claimed.
 */
public class AudioToTextStatusManager {
    private static final AudioToTextStatusManager instance = new AudioToTextStatusManager();
    private Handler handler = HandlerFactory.getInstance().createHandler("AudioToTextStatusManager");
    private ArrayList<Pair<IMMessage, Runnable>> pendingMessages = new ArrayList<>(6);
    private ArrayList<Pair<IMMessage, Runnable>> pendingUpdates = new ArrayList<>();
    private ArrayList<MsgTextNotification> notifications = new ArrayList<>();

    public static AudioToTextStatusManager getInstance() {
        return instance;
    }
    private AudioToTextStatusManager() {}

    private Runnable findScheduledRunnable(final IMMessage message) {
        for (Pair<IMMessage, Runnable> pair : pendingMessages) {
            if (pair.first.getUuid().equals(message.getUuid())) {
                return pair.second;
            }
        }

        return null;
    }

    private Runnable findScheduledUpdateRunnable(final IMMessage message) {
        for (Pair<IMMessage, Runnable> pair : pendingUpdates) {
            if (pair.first.getUuid().equals(message.getUuid())) {
                return pair.second;
            }
        }

        return null;
    }

    /**
     * Removes only the first entry with the same UUID. The break ends the loop before removing
     * during iteration can disturb it.
     */
    private void removePendingRunnable(final IMMessage message) {
        for (Pair<IMMessage, Runnable> pair : pendingMessages) {
            if (pair.first.getUuid().equals(message.getUuid())) {
                pendingMessages.remove(pair);
                break;
            }
        }
    }

    private void removePendingUpdate(final IMMessage message) {
        for (Pair<IMMessage, Runnable> pair : pendingUpdates) {
            if (pair.first.getUuid().equals(message.getUuid())) {
                pendingUpdates.remove(pair);
                break;
            }
        }
    }

    /**
     * Posts a one-shot status refresh after timeout ms. A message already pending in either list
     * is skipped, so repeated calls do not stack.
     */
    public void scheduleUpdate(final IMMessage message, long timeout) {
        if (hasPending(message)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The entry is dropped before refreshing, so hasPending turns false once the
                // refresh has run.
                removePendingRunnable(message);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);
            }
        };
        pendingMessages.add(Pair.of(message, runnable));
        handler.postDelayed(runnable, timeout);
    }

    /**
     * @param timeout timeout in millisecond
     */
    public void scheduleDelayedUpdate(final IMMessage message, long timeout) {
        if (hasPending(message)) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                removePendingUpdate(message);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);
            }
        };
        // Kept apart from pendingMessages, so cancelAll leaves these delayed updates running.
        pendingUpdates.add(Pair.of(message, runnable));
        handler.postDelayed(runnable, timeout);
    }

    public void addNotification(MsgTextNotification notification) {
        notifications.add(notification);
    }


    /**
     * Clears only pendingMessages. The one refresh sent right away is for the first entry added;
     * the others are dropped without a refresh.
     */
    public void cancelAll() {
        for (Pair<IMMessage, Runnable> pair : pendingMessages) {
            handler.removeCallbacks(pair.second);
        }
        IMMessage msg = null;
        if (pendingMessages.size() > 0) {
            msg = pendingMessages.get(0).first;
        }
        pendingMessages.clear();

        if (msg != null) {
            NIMClient.getService(MsgService.class).updateIMMessageStatus(msg, true);
        }
    }

    /**
     * Returns the first text for msgId and removes it, so each text can be taken only once. Gives
     * null for a null id or when nothing matches.
     */
    public String takeNotificationText(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (Iterator<MsgTextNotification> it =
                notifications.iterator(); it.hasNext();) {
            MsgTextNotification notification = it.next();
            if (msgId.equals(notification.getMsgId())) {
                it.remove();
                return notification.getText();
            }
        }

        return null;
    }

    /**
     * Matches on UUID, not identity, so a different IMMessage object for the same message also
     * counts as pending.
     */
    public boolean hasPending(final IMMessage message) {
        for (Pair<IMMessage, Runnable> pair : pendingMessages) {
            if (pair.first.getUuid().equals(message.getUuid())) {
                return true;
            }
        }

        for (Pair<IMMessage, Runnable> pair : pendingUpdates) {
            if (pair.first.getUuid().equals(message.getUuid())) {
                return true;
            }
        }

        return false;
    }

    public void cancelPending(IMMessage message) {
        Runnable runnable = findScheduledRunnable(message);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            removePendingRunnable(message);
        }
    }

    public void cancelPendingUpdate(IMMessage message) {
        Runnable runnable = findScheduledUpdateRunnable(message);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            removePendingUpdate(message);
        }
    }
}

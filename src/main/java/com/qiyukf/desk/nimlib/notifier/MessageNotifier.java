/*
 * Posts one status-bar notification per chat session for incoming recent contacts, and clears them
 * on request or when the user unlocks while viewing a session that has one. A lazily created
 * singleton owns the notification manager and a map from session id to notification id. show
 * decides whether to notify, then builds a PendingIntent and a Notification that share that id, so
 * a newer message replaces the session's older notification. Ring and vibration are dropped during
 * the configured quiet hours or within 1.5 seconds of the last ring. A screen broadcast receiver,
 * registered when the singleton is created, keeps the user-present flag in SDKState current.
 */
package com.qiyukf.desk.nimlib.notifier;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.StatusBarNotificationConfig;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.session.MsgHelper;
import util2.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageNotifier {
    protected NotificationManager notifyMgr;
    protected Context context;

    /**
     * Elapsed-realtime of the last allowed ring; only tooFast updates it, and only when it returns
     * false.
     */
    protected long lastRingTime = 0;
    private final static String TAG = "MESSAGE";

    /**
     * Maps session id to notification id; entries stay until clear() empties the map, so a session
     * keeps its id between clears.
     */
    private final LongSparseArray<Integer> notificationIdMap = new LongSparseArray<>();
    /**
     * Starts at 1 and is incremented before each use, so the first id handed out is 2.
     */
    private AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Gives zero-padded 24-hour text, so comparing two of these strings matches their clock order.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private NotificationIcon icon = null;

    private static MessageNotifier instance;
    private static final int REQUEST_CODE = 1;

    /**
     * Needs SDKCache to already hold a context; the user-present watcher is registered here, once,
     * when the singleton is first created.
     */
    private MessageNotifier() {
        this.context = SDKCache.getContext();
        this.notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 监听屏幕解锁的事件
        registerUserPresentWatcher();
    }

    private static MessageNotifier sharedInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    /**
     * Does nothing when no status bar config is set; otherwise the singleton is created on the
     * first call.
     */
    public static void showIncomingMsgNotify(RecentContact recent, String nick) {
        if (!checkConfig()) {
            return;
        }

        sharedInstance().show(recent, nick);
    }

    // 清空所有消息的通知
    public static void clearMsgNotify() {
        if (!checkConfig()) {
            return;
        }

        sharedInstance().clear();
    }

    private static boolean checkConfig() {
        return config() != null;
    }

    private synchronized void show(RecentContact msg, String nick) {
        boolean needNotify = true;
        // When the user is away, sessionId becomes 0, so the open-chat check is skipped and every
        // message notifies unless its own session id is 0.
        boolean isAppOnBackground = !SDKState.userPresent();
        // 后台时不判断当前聊天会话
        long sessionId = isAppOnBackground ? 0 : SDKState.getChattingSession();
        // In the foreground, a message for the open session, or any message while the chatting
        // session is -1, gets no notification.
        if (sessionId == msg.getSessionId() || sessionId == -1) {
            needNotify = false;
        }

        if (needNotify) {
            StatusBarNotificationConfig config = config();

            boolean dontDisturb = dontDisturb();
            // Called once per notified message; a too-fast call leaves lastRingTime unchanged, so
            // only the first message of a burst rings.
            boolean tooFast = tooFast();

            // The notification is still posted when both sound and vibration are suppressed.
            boolean ring = config.ring && !tooFast && !dontDisturb;

            boolean vibrate = (config.vibrate && !tooFast && !dontDisturb);

            showStatusBarNotify(msg, nick, ring, vibrate);
        }
    }

    private synchronized void clear() {
        // Cancels with the same TAG and ids that notification() posted; emptying the map
        // afterwards makes later messages get fresh ids.
        for (int i = 0; i < notificationIdMap.size(); i++) {
            notifyMgr.cancel(TAG, notificationIdMap.valueAt(i));
        }
        notificationIdMap.clear();
    }

    private boolean dontDisturb() {
        if (config().downTimeToggle) {
            boolean disturb = false;

            String begin = config().downTimeBegin;
            String end = config().downTimeEnd;

            // With the toggle on but either bound null, quiet hours never apply.
            if (begin != null && end != null) {
                String now = timeFormatter.format(new Date(System.currentTimeMillis()));
                // Begin not after end is a same-day window with both ends inclusive: 12:00–14:00
                // covers 13:05 but not 14:01.
                if (begin.compareTo(end) <= 0) {
                    disturb |= now.compareTo(begin) >= 0 && now.compareTo(end) <= 0;
                } else {
                    // Otherwise the window wraps midnight: with 22:00–08:00, 23:30 passes the
                    // begin test and 07:59 the end test, while 12:00 passes neither.
                    disturb |= now.compareTo(begin) >= 0 || now.compareTo(end) <= 0;
                }
            }
            return disturb;
        } else {
            return false;
        }
    }

    private void showStatusBarNotify(RecentContact msg, String nick, boolean ring, boolean vibrate) {
        PendingIntent msgPendingIntent = makeNotifyIntent(msg);
        // Without a PendingIntent, nothing is posted.
        if (msgPendingIntent != null) {
            notification(msgPendingIntent, msg, nick, ring, vibrate, msg.getTime());
        }
    }

    /**
     * Each session gets its own PendingIntent, since the request code is that session's
     * notification id. FLAG_UPDATE_CURRENT replaces its extras with that session's newest
     * message.
     */
    private PendingIntent makeNotifyIntent(RecentContact message) {
        Intent intent = new Intent();
        intent.setComponent(launchComponent());
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // notificationId assigns the session an id here if it has none, and notification() later
        // reuses that id.
        return PendingIntent.getActivity(context, notificationId(message), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 显示通知栏
    private void notification(PendingIntent pendingIntent,
                              RecentContact recent, String nick, boolean ring, boolean vibrate, long when) {
        StatusBarNotificationConfig config = config();

        Notification.Builder builder = new Notification.Builder(context);

        String nickName = name(recent, nick);
        // The title is the app label; the sender's name goes into the content text.
        String label = context.getString(context.getApplicationInfo().labelRes);
        String msgTickerText = makeMsgShowText(recent, nickName);
        builder.setContentTitle(label)
                .setContentText(msgTickerText)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIconId(config))
                .setWhen(when)
                .setTicker(msgTickerText)
                .setLargeIcon(portraitOfMessage(nickName));

        // Lights are always set; vibration and sound are added only when show() allowed them.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (vibrate)
            defaults |= Notification.DEFAULT_VIBRATE;
        if (ring) {
            // A configured sound URI replaces the default sound rather than adding to it.
            if (config.notificationSound != null) {
                builder.setSound(Uri.parse(config.notificationSound));
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        builder.setDefaults(defaults);
        final Notification message = builder.build();

        // Posting with the session's existing id replaces its earlier notification instead of
        // adding another.
        notifyMgr.notify(TAG, notificationId(recent), message);
    }

    /**
     * Returns the first non-empty value among the session visitor's real name, its user name, the
     * nick argument and the app label.
     */
    private String name(RecentContact message, String nick) {
        String messageNick = null;
        UnicornSession session = AppProfile.getSessionManager().getSession(message.getSessionId());
        if (session != null) {
            messageNick = session.getVisitor().getRealName();
            if (TextUtils.isEmpty(messageNick)) {
                messageNick = session.getVisitor().getUserName();
            }
        }
        if (TextUtils.isEmpty(messageNick)) {
            String nickStr = nick;
            if (!TextUtils.isEmpty(nickStr)) {
                messageNick = nickStr;
            } else {
                messageNick = context.getString(context.getApplicationInfo().labelRes);
            }
        }
        return messageNick;
    }

    private String makeMsgShowText(RecentContact msg, String nick) {
        StringBuilder sb = new StringBuilder();
        // Only counts above one get a prefix, capped at 99: 150 unread gives [99 plus message_unit
        // plus ] then nick, a colon and the message text.
        if (msg.getUnreadCount() > 1) {
            int unreadCount = msg.getUnreadCount() > 99 ? 99 : msg.getUnreadCount();
            sb.append("[").append(unreadCount).append(context.getString(R.string.message_unit)).append("]");
        }
        sb.append(nick).append(":");
        sb.append(MsgHelper.getMsgShowText(context, msg));
        return sb.toString();
    }

    // 指定通知打开的Activity
    private ComponentName launchComponent() {
        StatusBarNotificationConfig config = config();
        Class<? extends Activity> entrance = config.notificationEntrance;
        // Without a configured entrance, the package's launch activity is opened.
        if (entrance == null) {
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        } else {
            return new ComponentName(context, entrance);
        }
    }

    // 通知图标ID
    private int smallIconId(StatusBarNotificationConfig config) {
        // Zero means no icon is configured, so the app's own icon is used.
        return config.notificationSmallIconId == 0 ?
                context.getApplicationInfo().icon : config.notificationSmallIconId;
    }


    protected boolean tooFast() {
        boolean tooFast = false;
        long currTime = SystemClock.elapsedRealtime();
        // Example: after a ring at 10000 ms, a call at 11000 ms is too fast; one at 11600 ms rings
        // and sets lastRingTime to 11600.
        if (currTime - lastRingTime < (1500)) {
            tooFast = true;
        } else {
            lastRingTime = currTime;
        }

        return tooFast;
    }

    private void registerUserPresentWatcher() {
        BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    // 开屏且解锁
                    onScreenUnlock();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen on counts as presence only when the keyguard is not restricting
                    // input.
                    KeyguardManager keyguardManager = (KeyguardManager) context
                            .getSystemService(Context.KEYGUARD_SERVICE);
                    // 开屏且未锁定
                    if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                        onScreenUnlock();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // 状态设为未开屏
                    SDKState.userPresent(false);
                }
            }

        };
        // 默认视为用户在场
        SDKState.userPresent(true);
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_SCREEN_OFF);// 锁屏
        filters.addAction(Intent.ACTION_SCREEN_ON);// 开屏不一定解锁
        filters.addAction(Intent.ACTION_USER_PRESENT);// 开屏且解锁
        SDKCache.getContext().registerReceiver(userPresentReceiver, filters);
    }

    private void onScreenUnlock() {
        SDKState.userPresent(true);
        // 检查当前对话界面是否有关联的通知，如果有则清掉
        long sessionId = SDKState.getChattingSession();
        // Only when the open chat has a notification are all notifications cleared, not just that
        // session's; a sessionId of 0 or -1 clears nothing.
        if (sessionId > 0 && notificationIdMap.indexOfKey(sessionId) >= 0) {
            clearMsgNotify();
        }
    }

    private Bitmap portraitOfMessage(String defaultContent) {
        if (icon == null) {
            icon = new NotificationIcon();
        }
        return icon.large(context, defaultContent);
    }

    private static StatusBarNotificationConfig config() {
        return SDKCache.getOptions().statusBarNotificationConfig;
    }

    private int notificationId(RecentContact message) {
        // Keyed by getSessionId(), so every message from one session shares one id until clear().
        Integer id = notificationIdMap.get(message.getSessionId());

        if (id == null) {
            id = idGenerator.incrementAndGet();
            notificationIdMap.put(message.getSessionId(), id);
        }

        return id;
    }

    private static class NotificationIcon {
        /**
         * Bitmap, canvas and paint are built once and redrawn on each call, so every returned icon
         * is the same Bitmap object.
         */
        int size = ScreenUtil.dip2px(60);
        int textSize = ScreenUtil.dip2px(32);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        Bitmap large(Context context, String defaultContent) {
            paint.setAntiAlias(true);
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(context.getResources().getColor(R.color.ysf_blue_61a7ea));
            // The radius is inset by 2 px so the circle's edge stays inside the bitmap.
            canvas.drawCircle(size / 2, size / 2, size / 2 - 2, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            float x = size / 2;
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the glyph vertically.
            float y = size / 2 - (paint.descent() + paint.ascent()) / 2;
            // Draws only the last character of the name, the range from length-1 to length.
            canvas.drawText(defaultContent, defaultContent.length() - 1, defaultContent.length(), x, y, paint);
            return bitmap;
        }
    }
}

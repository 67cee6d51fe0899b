/*
 * Posts and cancels status-bar notifications through a lazily created singleton, and every public
 * entry point returns early unless the app options carry a StatusBarNotificationConfig. Chat
 * messages go notifyMessage or notifyMessageSilently, then notifyIfBackground, which skips the
 * session open in the foreground, then notifyRecentContact and showMessageNotification, which
 * build text, title, avatar and a per-session id. buildNotification decides sound and vibration
 * from the config, a quiet-hours window and a 1.5 s rate limit shared by all posts. Posted message
 * ids are remembered in memory and, below API 23, in SharedPreferences so cancelAll can remove
 * them later. Avatars missing from the cache are drawn as a default circle while AvatarLoadTask
 * fetches them and the callback reposts.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.model3.ChatSession;
import app.session.SessionManager2;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.push.PushManager;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.R;

import app.thread.HandlerFactory;
import com.qiyukf.logmodule.Logger;
import app.core.AppContext;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.StatusBarNotificationConfig;
import util2.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 通知栏消息提醒
 */
public class MessageNotifier {
	protected Context context;

	private NotificationManager notificationManager;

	/**
	 * Tag shared by every chat-message notification; cancelAllNotifications removes only this tag,
	 * so SYS_MSG and the untagged ids 10 to 12 survive it.
	 */
	final private static String MESSAGE_NOTIFICATION_TAG = "MESSAGE";

	private static final String PREFERENCES_NAME = "NIMSDK_Message_Notification";

	/**
	 * Preferences key for the string set of posted message ids, read and written only below API
	 * 23.
	 */
	private static final String NOTIFIED_IDS = "notified_ids";

	// 尽量访问系统通知的频率避免通知声音音乐过密
	private static final long MINIMUM_NOTIFY_TIME = 1500L;
	/**
	 * elapsedRealtime of the last build that passed the rate limit; it starts at 0, so the first
	 * check after process start normally passes.
	 */
	private long lastNotifyTime = 0L;

	/**
	 * Zero-padded HH:mm output lets isInDownTime compare times as plain strings.
	 */
	private SimpleDateFormat timeFormat;

	// 加载身份头像
	private AvatarBitmapProvider avatarBitmapProvider = null;

	/**
	 * Ids posted by this process; persistNotifiedIds merges them into the stored set and
	 * cancelAllNotifications empties them.
	 */
	private final Set<Integer> notifiedIds = new HashSet<>();

	private String packageName;
	private SharedPreferences preferences;

	/**
	 * Posts untagged id 11, so each notice replaces the previous one.
	 */
	public static void showNotice(String title, String content, long id, Intent intent) {
		if (!validateInstance()) {
			return;
		}
		MessageNotifier.getInstance().postNotification(11, null, title, content, id, intent);
	}

	public static void cancelNotification() {
		if (!validateInstance()) {
			return;
		}
		MessageNotifier.getInstance().notificationManager.cancel(12);
	}

	public static void cancelAlertNotification() {
		if (!validateInstance()) {
			return;
		}
		// Removes the untagged id 12 notification that showAlert posts.
		MessageNotifier.getInstance().notificationManager.cancel(12);
	}

	public static void showAlert(String title, String content, long id, Intent intent) {
		if (!validateInstance()) {
			return;
		}

		MessageNotifier.getInstance().postNotification(12, null, title, content, id, intent);
	}

	public static void showSysMessage(String title, String content, long id, Intent intent) {
		if (!validateInstance()) {
			return;
		}

		// System messages use the pair SYS_MSG and 10, which cancelSysNotification passes back to
		// remove them.
		MessageNotifier.getInstance().postNotification(10, "SYS_MSG", title, content, id, intent);
	}

	public static void cancelSysNotification() {
		if (!validateInstance()) {
			return;
		}

		MessageNotifier.getInstance().notificationManager.cancel("SYS_MSG", 10);
	}

	/**
	 * Only checks the config; the singleton itself is created later by getInstance.
	 */
	private static boolean validateInstance() {
		StatusBarNotificationConfig config = MessageNotifier.getConfig();
		return config != null;
	}

	private MessageNotifier() {
		this.context = AppContext.getContext();
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		this.packageName = this.context.getPackageName();

		// 初始化notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Builders use packageName as the channel id, so on API 26 and above this channel has
			// to exist before the first notify.
			createChannel();
		}
	}

	private void postNotification(int id, String tag, String title, String message, long time, Intent intent) {
		// Request code 2 is shared by every generic post, so with FLAG_UPDATE_CURRENT a later
		// intent matching an earlier one in action, data and component overwrites that
		// PendingIntent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = buildNotification(title, message, pendingIntent, time);
		this.notificationManager.notify(tag, id, builder.build());
	}

	@TargetApi(26)
	private void createChannel() {
		// Channel id is the package name, matching every builder, and IMPORTANCE_HIGH lets posts
		// on it make sound.
		CharSequence name = this.context.getString(R.string.app_name);
		// Create the channel for the notification
		NotificationChannel mChannel = new NotificationChannel(packageName, name, NotificationManager.IMPORTANCE_HIGH);
		// Set the Notification Channel for the Notification Manager.
		notificationManager.createNotificationChannel(mChannel);
	}

	private ComponentName getLaunchComponent() {
		StatusBarNotificationConfig config = getConfig();
		// A null notificationEntrance falls back to the package's launch activity; otherwise the
		// configured class is named in this package.
		if (config.notificationEntrance == null) {
			return this.context.getPackageManager().getLaunchIntentForPackage(
					this.context.getPackageName()).getComponent();
		} else {
			return new ComponentName(this.context, config.notificationEntrance);
		}
	}

	private String buildContentText(RecentContact recent, String username) {
		StringBuilder tickerText = new StringBuilder();

		// The prefix appears only for two or more unread, and counts above 99 show as 99, so 150
		// unread gives "[99" plus message_num plus "]".
		if (recent.getUnreadCount() > 1) {
			int number = recent.getUnreadCount() > 99 ? 99 : recent.getUnreadCount();
			tickerText.append("[" + number + context.getString(R.string.message_num) + "]");
		}

		// Always ends with the name, a colon and the contact's summary text from MessageConverter.
		tickerText.append(username).append(":").append(MessageConverter.getRecentContactText(this.context, recent));

		return tickerText.toString();
	}

	private static StatusBarNotificationConfig getConfig() {
		// May be null; the private helpers dereference it without a check because they are only
		// reached from public methods that passed validateInstance.
		return AppContext.getOptions().statusBarNotificationConfig;
	}

	private int getSmallIconId(StatusBarNotificationConfig config) {
		int smallIconId = config.notificationSmallIconId;
		// 默认为应用图标
		if (smallIconId == 0) {
			smallIconId = this.context.getApplicationInfo().icon;
		}

		return smallIconId;
	}

	/**
	 * Request code derived from the session id with FLAG_UPDATE_CURRENT. The recent contact travels as an extra to the
	 * launch component.
	 */
	private PendingIntent createContentIntent(RecentContact recent) {
		Intent extraIntent = new Intent();
		extraIntent.setComponent(getLaunchComponent());
		extraIntent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", recent);
		// CLEAR_TOP with SINGLE_TOP delivers the intent to the target activity when it is already
		// on top instead of stacking a new instance.
		extraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		extraIntent.setAction(Intent.ACTION_VIEW);
		extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The request code equals the session's notification id, so each session gets its own
		// PendingIntent and a repeat for the same session refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context,
				NotificationHelper.toNotificationId(recent.getSessionId()),
				extraIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}

	private String getDisplayName(RecentContact recent, String sessionName) {
		// Preference order is the visitor's real name, then the visitor's user name, then the
		// passed sessionName, then the application label; for example an empty real name with a
		// non-empty user name shows the user name.
		ChatSession session = SessionManager2.getInstance().findSession(recent.getSessionId());
		String displayName = null;
		if (session != null) {
			// 优先显示realName
			String realName = session.getVisitor().getRealName();
			if (TextUtils.isEmpty(realName)) {
				realName = session.getVisitor().getUserName();
			}
			displayName = realName;
		}

		if (TextUtils.isEmpty(displayName)) {
			if (TextUtils.isEmpty(sessionName)) {
				sessionName = this.context.getString(this.context.getApplicationInfo().labelRes);
			}
		} else {
			sessionName = displayName;
		}
		return sessionName;
	}

	private NotificationCompat.Builder buildNotification(String title, String contentText, PendingIntent intent, long time) {
		StatusBarNotificationConfig config = getConfig();

		boolean inDownTime = isInDownTime();
		// isRateLimited runs on every build, before the config flags are checked, so each build
		// counts toward the 1.5 s window even when ring and vibrate are both off.
		boolean isRateLimit = isRateLimited();

		// Sound and vibration need their config flag plus no quiet hours and no rate limit; a
		// message 800 ms after an alerting one is posted without them.
		boolean notifySound = config.ring && (!isRateLimit && !inDownTime);
		boolean notifyVibrate = config.vibrate && (!isRateLimit && !inDownTime);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, packageName);
		builder.setContentTitle(title)
			   .setContentText(contentText)
			   .setAutoCancel(true)
			   .setContentIntent(intent)
			   .setSmallIcon(getSmallIconId(config))
			   .setWhen(time)
			   .setTicker(contentText);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(contentText);
		bigTextStyle.setBigContentTitle(title);
		builder.setStyle(bigTextStyle);

		// On API 26 and above the channel's settings govern sound and vibration, so these defaults
		// matter mainly on older releases.
		int defaults = 0;
		// Lights are always requested, and vibration only when allowed above.
		defaults |= Notification.DEFAULT_LIGHTS;
		if (notifyVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		if (notifySound) {
			// A configured sound string is parsed as a URI and replaces the default sound.
			if (config.notificationSound != null) {
				builder.setSound(Uri.parse(config.notificationSound));
			} else {
				defaults |= Notification.DEFAULT_SOUND;
			}
		}

		builder.setDefaults(defaults);
		return builder;
	}

	private boolean isInDownTime() {
		if (!getConfig().downTimeToggle) {
			return false;
		}

		String startTime = getConfig().downTimeBegin;
		String endTime = getConfig().downTimeEnd;

		if (startTime == null || endTime == null) {
			return false;
		}

		String currentTime = timeFormat.format(new Date(System.currentTimeMillis()));
		boolean isInDownTime = false;
		// Begin not after end is a same-day window, so 08:00 to 12:00 holds 09:30; otherwise it
		// wraps past midnight, so 22:00 to 07:00 holds both 23:15 and 06:59. Both ends are
		// inclusive, and begin and end have to be in the same zero-padded HH:mm form for the
		// string compare.
		if (startTime.compareTo(endTime) <= 0) {
			isInDownTime = currentTime.compareTo(startTime) >= 0
					&& currentTime.compareTo(endTime) <= 0;
		} else {
			isInDownTime = currentTime.compareTo(startTime) >= 0
					|| currentTime.compareTo(endTime) <= 0;
		}
		return isInDownTime;
	}

	private boolean isRateLimited() {
		boolean isRateLimited = false;
		// elapsedRealtime ignores wall-clock changes.
		long now = SystemClock.elapsedRealtime();
		// lastNotifyTime moves only when a call passes, so messages arriving every 1000 ms
		// alternate: 0 ms alerts, 1000 ms is limited, 2000 ms alerts, 3000 ms is limited.
		if (now - lastNotifyTime < MINIMUM_NOTIFY_TIME) {
			isRateLimited = true;
		} else {
			lastNotifyTime = now;
		}

		return isRateLimited;
	}

	private void notifyRecentContact(RecentContact recent, String sessionName, boolean needClear, boolean orgin) {
		PendingIntent intent = createContentIntent(recent);
		if (intent == null) {
			return;
		}

		// PushManager cancels its own notification for this session id before the local one is
		// posted.
		PushManager.getInstance().cancelNotification(recent.getSessionId());
		showMessageNotification(intent, recent, sessionName, recent.getTime(), needClear, orgin);
	}

	private void showMessageNotification(PendingIntent intent, RecentContact recent, String sessionName, long time, boolean needClear, boolean orgin) {
		String name = getDisplayName(recent, sessionName);
		String contentText = buildContentText(recent, name);
		// The title is always the application label; the name travels in the content text.
		String msgTitle = context.getString(context.getApplicationInfo().labelRes);
		NotificationCompat.Builder builder = buildNotification(msgTitle, contentText, intent, time);
		// needClear is true from notifyMessage and false from notifyMessageSilently; when true,
		// reposting over an existing notification with this id does not sound or vibrate again.
		builder.setOnlyAlertOnce(needClear);
		// Gives the cached remote avatar or the drawn default; on a cache miss a fetch is queued,
		// and its callback reposts this notification.
		Bitmap bmp = loadAvatar(recent.getFromAccount(), name, needClear);
		builder.setLargeIcon(bmp);
		Notification notification = builder.build();
		// One id per session under the MESSAGE tag, so a new message from a session replaces that
		// session's earlier notification.
		final int notificationId = NotificationHelper.toNotificationId(recent.getSessionId());
		this.notificationManager.notify(MESSAGE_NOTIFICATION_TAG, notificationId, notification);
		notifiedIds.add(notificationId);
		// orgin is true only from notifyMessageSilently, and updateNotifiedId stores the id only
		// below API 23.
		if (orgin) {
			updateNotifiedId(notificationId, true);
		}
	}

	private void updateNotifiedId(int id, boolean isAdd) {
		if (Build.VERSION.SDK_INT >= 23) {
			// 6.0以上不使用SharePreference缓存通知栏未读id
			return;
		}
		Set<String> set = preferences.getStringSet(NOTIFIED_IDS, null);
		// The set returned by getStringSet must not be modified, so changes go into a copy.
		Set<String> ids = (set == null ? new HashSet<String>() : new HashSet<>(set));
		if (isAdd) {
			ids.add(String.valueOf(id));
		} else {
			ids.remove(String.valueOf(id));
		}

		// commit writes to disk on the calling thread before returning.
		preferences.edit().putStringSet(NOTIFIED_IDS, ids).commit();
	}

	private synchronized void cancelAllNotifications() {
		StatusBarNotification[] notifications = null;
		// From API 23 active notifications can be queried, so MESSAGE-tagged ones are removed even
		// if an earlier process posted them.
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				notifications = notificationManager.getActiveNotifications();
			} catch (RuntimeException e) {
				Logger.log("MESSAGE", "query active notifications failed: " + e);
			}
		}
		if (notifications != null) {
			for (StatusBarNotification notification : notifications) {
				if (MESSAGE_NOTIFICATION_TAG.equals(notification.getTag())) {
					this.notificationManager.cancel(notification.getTag(), notification.getId());
				}
			}
		}
		// Older releases cannot query, so the ids stored in preferences are added to the in-memory
		// ones.
		Set<Integer> ids = new HashSet<>(notifiedIds);
		if (Build.VERSION.SDK_INT < 23) {
			ids.addAll(getNotifiedIds());
		}
		for (Integer id : ids) {
			notificationManager.cancel(MESSAGE_NOTIFICATION_TAG, id);
		}
		// Cleared after cancelling so a later persist does not write back ids that are already
		// gone.
		notifiedIds.clear();
		if (Build.VERSION.SDK_INT < 23) {
			preferences.edit().remove(NOTIFIED_IDS).commit();
		}
	}

	private synchronized void persistNotifiedIds() {
		// Below API 23 this merges the in-memory ids into the stored set so they outlive the
		// process; with nothing in memory there is nothing to add.
		if (Build.VERSION.SDK_INT >= 23 || notifiedIds.isEmpty()) {
			return;
		}
		Set<Integer> ids = getNotifiedIds();
		ids.addAll(notifiedIds);
		Set<String> set = new HashSet<>();
		for (Integer id : ids) {
			set.add(String.valueOf(id));
		}
		preferences.edit().putStringSet(NOTIFIED_IDS, set).commit();
	}

	private Set<Integer> getNotifiedIds() {
		Set<Integer> ids = new HashSet<>();
		Set<String> strings = preferences.getStringSet(NOTIFIED_IDS, null);

		if (strings == null) {
			return ids;
		}

		// Iterates a copy because the set from getStringSet must not be modified.
		for (String id : new HashSet<>(strings)) {
			try {
				// Entries that do not parse as integers are skipped.
				int value = Integer.valueOf(id);
				ids.add(value);
			} catch (NumberFormatException ignored) {
			}
		}

		return ids;
	}

	public static void cancelAll() {
		if (!validateInstance()) {
			return;
		}

		MessageNotifier.getInstance().cancelAllNotifications();
	}

	/**
	 * Created by getInstance on first use.
	 */
	private static MessageNotifier instance;

	private Bitmap loadAvatar(String account, String username, boolean needClear) {
		if (avatarBitmapProvider == null) {
			// Created on the first avatar request, and its single reusable bitmap stays with it.
			avatarBitmapProvider = new AvatarBitmapProvider();
		}
		return avatarBitmapProvider.getBitmapOrDefault(context, account, username, needClear);
	}

	public static void persistNotified() {
		if (!validateInstance()) {
			return;
		}
		MessageNotifier.getInstance().persistNotifiedIds();
	}

	public static void notifyMessage(RecentContact recent, String sessionName) {
		if (!validateInstance()) {
			return;
		}

		if (recent == null) {
			return;
		}

		// needClear true, orgin false.
		MessageNotifier.getInstance().notifyIfBackground(recent, sessionName, true, false);
	}

	public static void notifyMessageSilently(RecentContact recent, String sessionName) {
		if (!validateInstance()) {
			return;
		}

		if (recent == null) {
			return;
		}

		// needClear false, orgin true.
		MessageNotifier.getInstance().notifyIfBackground(recent, sessionName, false, true);
	}

	private static MessageNotifier getInstance() {
		if (instance == null) {
			instance = new MessageNotifier();
		}
		return instance;
	}

	private synchronized void notifyIfBackground(RecentContact recent, String sessionName, boolean needClear, boolean orgin) {
		boolean isForeground = AppStatusHelper.isForeground();
		// In the background sessionId stays 0, so any recent contact except session id 0 notifies.
		long sessionId = 0;
		if (isForeground) {
			sessionId = SDKState.getChattingSession();
		}
		// In the foreground the open chat session is skipped: with session 42 open, a message for
		// 42 is dropped and one for 7 notifies, while a chatting-session value of -1 drops every
		// message.
		boolean notify = (sessionId != recent.getSessionId() && sessionId != -1);

		Logger.log("MessageNotifier",
				"message notify check: appForeground=" + isForeground + ", notify=" + notify);

		if (notify) {
			notifyRecentContact(recent, sessionName, needClear, orgin);
		}
	}

	/**
	 * One bitmap and canvas are reused for every default avatar, so each draw overwrites and
	 * returns the same Bitmap object.
	 */
	static class AvatarBitmapProvider {
		Canvas canvas;
		Bitmap bitmap;
		int size = ImageLoader.DEFAULT_SIZE;
		Paint paint;
		/**
		 * 32 dp converted to pixels for the default avatar's letter.
		 */
		int textSize = ScreenUtil.dpToPx(32.0F);

		private AvatarBitmapProvider() {
			// Square bitmap at ImageLoader's default size.
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(bitmap);
			paint = new Paint();
		}

		Bitmap loadAvatarBitmap(String account, String sessionName, boolean needClear) {
			Bitmap avatar = null;
			ChatSession session = SessionManager2.getInstance().findSessionByAccount(account);
			// Returns null for an account with no session, an empty or non-remote URL, or a cache
			// miss; only a cache miss on a remote URL queues an AvatarLoadTask on the main
			// handler.
			if (session == null) {
				return avatar;
			}
			String url = session.getVisitor().getAvatar();
			// 用户头像
			if (!TextUtils.isEmpty(url)) {
				if (ImageLoader.isRemoteUrl(url)) {
					// 尝试从缓存获取
					avatar = ImageLoader.getCachedBitmap(url);
					if (avatar == null) {
						HandlerFactory.getMainHandler().post(new AvatarLoadTask(this, url, needClear, session, sessionName));
					}
				}
			}

			return avatar;
		}

		Bitmap getBitmapOrDefault(Context context, String account, String sessionName, boolean needClear) {
			Bitmap avatarBitmap = loadAvatarBitmap(account, sessionName, needClear);
			if (avatarBitmap == null) {
				// Every null result, including a fetch still in progress, draws the default
				// avatar.
				return drawDefaultAvatar(context, sessionName);
			}
			return avatarBitmap;
		}

		Bitmap drawDefaultAvatar(Context context, String sessionName) {
			paint.setAntiAlias(true);

			canvas.drawColor(Color.TRANSPARENT); // 透明
			paint.setColor(context.getResources().getColor(R.color.color_green_2fc96c)); // 填充颜色
			// Circle centred with a radius two pixels short of half the size, using integer
			// division, so a size of 100 gives centre 50,50 and radius 48.
			canvas.drawCircle(size / 2, size / 2, size / 2 - 2, paint);
			paint.setColor(Color.WHITE); // 填充颜色
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			float x = size / 2;
			// ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down and centres the glyph vertically on size/2.
			float y = size / 2 - (paint.descent() + paint.ascent()) / 2;
			// Draws only the last character of the name, so "Support" draws "t".
			canvas.drawText(sessionName, sessionName.length() - 1, sessionName.length(), x, y, paint);
			return bitmap;
		}
	}

}

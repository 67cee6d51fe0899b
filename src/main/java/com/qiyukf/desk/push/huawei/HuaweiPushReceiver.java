package com.qiyukf.desk.push.huawei;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.push.PushManager;
import com.qiyukf.logmodule.Logger;

public class HuaweiPushReceiver extends PushEventReceiver {

	@Override
	public void onToken(Context context, String token) {
		PushManager.getInstance().onTokenReceived(token);
	}

	@Override
	public void onPushMsg(Context context, byte[] msg, String extras) {
		// The payload is decoded with the platform's default charset.
		String content = new String(msg);
		try {
			JSONObject data;
			data = JSONObject.parseObject(content);
			String title = data.getString("title");
			String desc = data.getString("desc");
			// A missing sessionId reads as 0.
			long sessionId = data.getLongValue("sessionId");

			Context app = context.getApplicationContext();
			// A notification is posted only when the app status is unavailable or the app is not
			// in the foreground.
			boolean isForeground = AppStatusHelper.isForeground();
			if (!isForeground) {
				Intent intent = HuaweiPushDelegateReceiver.makeIntent(app, sessionId);
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					flags |= PendingIntent.FLAG_IMMUTABLE;
				}
				// FLAG_UPDATE_CURRENT makes a matching pending intent carry this intent's extras,
				// so its sessionId is the latest one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(app, (int)(sessionId & 0x7fffffff), intent, flags);
				// From Android 8 a notification shows only on a channel: the app's own, named by the package.
				NotificationManagerCompat.from(app).createNotificationChannel(new NotificationChannelCompat.Builder(
						app.getPackageName(), NotificationManagerCompat.IMPORTANCE_HIGH).setName(app.getString(R.string.app_name)).build());
				NotificationCompat.Builder builder = new NotificationCompat.Builder(app, app.getPackageName());
				builder.setContentTitle(title).setContentText(desc).setSmallIcon(
						R.drawable.ic_status_bar_notifier).setAutoCancel(true).setTicker(desc).setDefaults(
						Notification.DEFAULT_ALL).setContentIntent(pendingIntent);
				// The mask keeps the low 31 bits so the ID is a non-negative int; 0x100000005
				// gives 5. The same tag and ID replace an earlier notification.
				NotificationManagerCompat.from(app).notify(
						"MESSAGE", (int)(sessionId & 0x7fffffff), builder.build());
			}
		} catch (Exception e) {
			Logger.error("HuaweiPushReceiver", "failed to handle push message", e);
		}
	}
}

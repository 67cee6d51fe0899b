package com.qiyukf.desk.push;

import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.waitFor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.qiyukf.desk.push.huawei.HuaweiPushReceiver;
import com.qiyukf.desk.push.vivo.VivoPushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import app.core.AppContext;
import im.ImStandIn;

/**
 * Push on a vivo phone: the channel is chosen by the maker, and the token the vendor's
 * service hands to its receiver goes to the server as cmd 114 with the channel. A Huawei push
 * that comes while the app is in the background is shown on the app's notification channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void theVendorsTokenIsSentAsCmd114() throws Exception {
        ImStandIn server = ImStandIn.use();
        ShadowBuild.setManufacturer("vivo");
        logIn();
        waitFor(() -> server.isOnline("kefu_2001"));

        // what the application does at a start with a stored login, then the vendor's callback
        PushManager.getInstance().init(AppContext.getAccount());
        new VivoPushMessageReceiver().onReceiveRegId(RuntimeEnvironment.getApplication(), "vivo-reg-2001");

        waitFor(() -> {
            for (JsonObject cmd : server.commands) {
                if (cmd.get("cmd").getAsInt() == 114 && cmd.has("push_token")
                        && "vivo-reg-2001".equals(cmd.get("push_token").getAsString()) && cmd.has("push_chn")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aHuaweiPushInTheBackgroundIsShownOnTheAppsChannel() throws Exception {
        // no screen is started: the app is in the background
        java.lang.reflect.Field started = Class.forName("com.qiyukf.desk.application.status.StatusTracker")
                .getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        Context app = RuntimeEnvironment.getApplication();
        new HuaweiPushReceiver().onPushMsg(app, "{\"title\":\"t\",\"desc\":\"d\",\"sessionId\":5}".getBytes(), null);

        NotificationManager notices = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notices).getNotification("MESSAGE", 5);
        // from Android 8 the system shows a notification only on a channel the app has made
        assertNotNull(notices.getNotificationChannel(shown.getChannelId()));
    }
}

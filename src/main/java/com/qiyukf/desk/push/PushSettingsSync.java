/*
 * Reports the push switch, channel type and token to the server as a custom notification sent
 * through NIMClient. The constructor registers an app foreground/background listener and an
 * online-status observer. updateChannel stores the channel and token, so each later SYNC_DONE
 * status sends them again with the switch on. disablePush sends the switch off with no channel.
 * Every send needs a logged-in account and is otherwise dropped.
 */
package com.qiyukf.desk.push;

import android.content.Context;
import android.text.TextUtils;

import account.AccountManager;
import com.qiyukf.logmodule.Logger;
import app.protocol.message.PushSettingMessage;

import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.service.PushStateReceiver;

/**
 *通过自定义通知同步推送开关、通道与 token
 *
 */
public class PushSettingsSync {
    private Context context;
    private int channelType;
    private String token;
    /**
     * Until updateChannel runs, channelType is 0 and token is null. A SYNC_DONE at that point
     * sends only the open flag, with no channel.
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            if (statusCode == StatusCode.SYNC_DONE) {
                sendPushSetting(1, channelType, token);
            }
        }
    };

    public PushSettingsSync(Context context) {
        this.context = context;
        registerAppStatusListener();
        // Registering with true subscribes the observer; the code shown never unregisters it.
        observeOnlineStatus(true);
    }

    private void registerAppStatusListener() {
        AppStatusHelper.addStatusListener(new AppStatusHelper.StatusListener() {
            @Override
            public void onForeground() {
                onEnterForeground();
            }

            @Override
            public void onBackground() {
                onEnterBackground();
            }
        });
    }

    private void observeOnlineStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    private void onEnterBackground() {
        Logger.d("PTM", "app in background, keep direct push connection");
    }

    /**
     * On returning to the foreground, shown notifications are cleared first and PushStateReceiver
     * is then asked to start push.
     */
    private void onEnterForeground() {
        // 取消通知栏
        PushManager.getInstance().clearNotification();
        PushStateReceiver.requestPushStart(context);
    }

    private void sendPushSetting(int pushStatus, int channel, String token) {
        // A setting skipped here is not queued. It is sent again only on the next SYNC_DONE or
        // updateChannel.
        if (!AccountManager.getLoginInfo().logined()) {
            return;
        }
        Logger.d("PTM", "push settings toggle=" + pushStatus + ", channel=" + channel
                + ", tokenPresent=" + !TextUtils.isEmpty(token));
        PushSettingMessage pushSetting = new PushSettingMessage();
        pushSetting.setIsOpen(pushStatus);
        // Channel and token go out only when both are valid. togglePush passes 0 and null, so a
        // disable message carries only the open flag 0.
        if (channel > 0 && !TextUtils.isEmpty(token)) {
            pushSetting.setChannel(channel);
            pushSetting.setToken(token);
        }

        CustomNotification message = MessageBuilder.createCustomNotification(pushSetting);

        NIMClient.getService(MsgService.class).sendCustomNotification(message).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int i, Void unused, Throwable throwable) {
                // Only result code 200 is logged; other results and throwables are ignored, and
                // nothing retries.
                if (i == 200) {
                    Logger.d("PTM", "push settings saved");
                    return;
                }
            }
        });
    }

    private void togglePush(int pushStatus) {
        Logger.d("PTM", "toggle push: " + pushStatus);
        sendPushSetting(pushStatus, 0, null);
    }

    //关闭三方推送服务
    public void disablePush() {
        togglePush(0);
    }

    public void updateChannel(int channel, String token) {
        // The fields are stored before sending so that the online-status observer re-sends the
        // latest channel and token after later syncs.
        this.channelType = channel;
        this.token = token;
        sendPushSetting(1, channel, token);
    }
}

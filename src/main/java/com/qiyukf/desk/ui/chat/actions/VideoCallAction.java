/*
 * Chat action that asks the visitor in the given session for a video call. onClick checks three
 * things in order: that the visitor supports video, that MeetingVideoManager is not busy, and that
 * the referrer platform is web, wx_sdk, Android or iOS in any case. It shows a toast and stops at
 * the first failed check. Otherwise it sends a custom notification carrying the session id.
 */
package com.qiyukf.desk.ui.chat.actions;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.video.MeetingVideoManager;

import app.model3.ChatSession;
import app.protocol.video.VideoCallNotification;

import util2.ToastUtil;

public class VideoCallAction extends ChatAction {

    private final ChatSession mSession;

    public VideoCallAction(ChatSession session) {
        super(R.drawable.desk_ysf_message_plus_video_call_selector, R.string.ysf_edit_video_call);

        this.mSession = session;
    }

    @Override
    public void onClick() {

        if (!mSession.isUserSupportVideo()) {
            ToastUtil.showText("对方不支持视频客服");
            return;
        }

        if (MeetingVideoManager.getInstance().isBusy()) {
            ToastUtil.showText("正在视频通话中");
            return;
        }

        String fromPlatform = mSession.getReferrer().getPlatform();

        if (!("web".equalsIgnoreCase(fromPlatform) || "wx_sdk".equalsIgnoreCase(fromPlatform) || "Android".equalsIgnoreCase(fromPlatform) || "iOS".equalsIgnoreCase(fromPlatform))) {
            ToastUtil.showText("对方渠道不支持视频客服");
            return;
        }

        VideoCallNotification callNotification = new VideoCallNotification();
        callNotification.setSessionId(mSession.getId());
        CustomNotification notification = MessageBuilder.createCustomNotification(callNotification);

        // Success shows nothing. A failure code or an exception shows a retry toast, and no local
        // call state changes in either case.
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showText("请求失败,请稍候再试");
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.showText("请求错误,请稍候再试");
            }
        });

    }
}

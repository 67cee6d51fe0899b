/*
 * Binds a ChatSession's visitor to a row: avatar text, avatar color and image, and the visitor's
 * name. Tapping the video-call view sends a custom notification carrying the session id and the
 * video room name, unless a video meeting is already busy. A failed send only shows a short toast.
 */
package adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.annotation.FieldTag;
import app.model3.ChatSession;
import app.protocol.video.VideoRoomInfo;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.video.MeetingVideoManager;
import com.qiyukf.desk.widget.imageview.HeadImageView;

import util2.ToastUtil;

import com.qiyukf.desk.base.adapter.BaseViewHolder;
public class VisitorItemBinder extends BaseViewHolder<ChatSession> {
    @FieldTag(R.id.visitor_item_avatar_view)
    private HeadImageView avatarView;
    @FieldTag(R.id.visitor_item_name_view)
    private TextView nameView;
    @FieldTag(R.id.visitor_item_video_call_view)
    private TextView videoCallView;

    @Override
    protected int getLayoutId() {
        return R.layout.item_visitor_session;
    }

    @Override
    protected void bindData(final ChatSession session) {
        String name = session.getVisitor().getRealName();
        // substring(length - 1) keeps the last character. A null or empty name gives empty avatar
        // text, while nameView still receives the raw name.
        this.avatarView.setText(TextUtils.isEmpty(name) ? "" : name.substring(name.length() - 1));
        this.avatarView.setBgColor(session.getVisitor().getHeadColor());
        this.avatarView.loadImage(session.getVisitor().getAvatar(), 0);
        this.nameView.setText(name);
        this.videoCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the meeting manager is busy, no notification is sent and a short toast is
                // shown instead.
                if (MeetingVideoManager.getInstance().isBusy()) {
                    ToastUtil.showShort("\u6b63\u5728\u89c6\u9891\u901a\u8bdd\u4e2d");
                    return;
                }
                VideoRoomInfo data = new VideoRoomInfo();
                data.setSessionId(session.getId());
                data.setRoomName(session.getVideoCallRoomName());
                // Success needs no action here. A failure code and a thrown exception each show
                // their own short toast.
                NIMClient.getService(MsgService.class).sendCustomNotification(MessageBuilder.createCustomNotification(data)).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtil.showShort("\u8bf7\u6c42\u5931\u8d25,\u8bf7\u7a0d\u5019\u518d\u8bd5");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtil.showShort("\u8bf7\u6c42\u9519\u8bef,\u8bf7\u7a0d\u5019\u518d\u8bd5");
                    }
                });
            }
        });
    }
}

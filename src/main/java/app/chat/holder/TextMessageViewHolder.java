/*
 * Renders a centered text row for system notices. `buildMessageText` chooses the text in this
 * order. Evaluation events are built from fields in JSON content, and the queue-advance event uses
 * a template when its content is empty. Command attachments are mapped by command id. Everything
 * else shows the raw content. `bindContent` then sets the text with emoji rendering and tappable
 * links. Text size and color from the session config are applied once, when the views are created.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.SessionMessageNotification;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import account.ConfigOptions;
import app.session.SessionManager2;
import app.emoji.EmojiTextUtil;
import util2.TimeUtil;

public class TextMessageViewHolder extends MessageViewHolder {

    protected TextView contentView;

    @Override
    protected boolean isBindable() {
        return false;
    }

    @Override
    protected boolean isCentered() {
        return true;
    }

    private void setTextWithLinks(String text) {
        EmojiTextUtil.setEmojiText(context, contentView, text);
        contentView.setMovementMethod(LinkMovementMethod.getInstance()); // 设置控件可点击
    }

    /**
     * This method is protected, so subclasses can change the text while keeping the emoji and link
     * handling in `bindContent`.
     */
    protected String buildMessageText() {
        String content = message.getContent();

        // The content is parsed as a JSON object, and one key fills the string resource after the
        // message time. For example, content {"satisfactionName":"Good"} puts the formatted time
        // and "Good" into `user_receive_evaluate`.
        if (message.getMsgType() == MsgTypeEnum.userJoinEvaluate) {
            JSONObject object = JSON.parseObject(content);
            return context.getString(R.string.user_receive_evaluate,
                    TimeUtil.formatTimeWithSeconds(message.getTime()),
                    object.getString("satisfactionName"));

        } else if (message.getMsgType() == MsgTypeEnum.staffInvitedEvaluate) {
            JSONObject object = JSON.parseObject(content);
            return context.getString(R.string.message_staff_invite_evaluate,
                    TimeUtil.formatTimeWithSeconds(message.getTime()),
                    object.getString("realname"));

        } else if (message.getMsgType() == MsgTypeEnum.userAdvanceToLine) {
            // An empty content falls back to the resource filled with the message time; otherwise
            // the content is shown verbatim.
            if (TextUtils.isEmpty(content)) {
                return context.getString(R.string.message_user_advance_to_line,
                        TimeUtil.formatTimeWithSeconds(message.getTime()));
            }else {
                return content;
            }
        }

        // A null or non-command attachment falls back to the raw content.
        if (!(message.getAttachment() instanceof CommandAttachment)) {
            return message.getContent();
        }

        CommandAttachment commAttachment = (CommandAttachment) message.getAttachment();
        // IDs 6 and 7 share one tip. 11064, 11065, 84 and 94 let the attachment build its own
        // text. Id 70 assumes the attachment is a `SessionMessageNotification`. Any other id shows
        // the raw content.
        switch (commAttachment.getCmdId()) {
            case 6:
                return context.getString(R.string.tip_assign_servicer);

            case 7:
                return context.getString(R.string.tip_assign_servicer);

            case 18:
                return context.getString(R.string.tip_session_close);

            case 11064:
            case 11065:
                return commAttachment.getContent(context);
            case 84:
            case 94:
                return commAttachment.getContent(context);

            case 70:
                return ((SessionMessageNotification) commAttachment).getMessage();

            case 71:
                return context.getString(R.string.tip_message_copy_session);

            default:
                return message.getContent();

        }
    }

    @Override
    protected void bindContent() {
        setTextWithLinks(buildMessageText());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.yx_chat_item_text;
    }

    @Override
    protected void initContentViews() {
        // Config is applied only when the size is positive or the color is non-zero; otherwise the
        // layout's values stay. This happens at view creation, not in `bindContent`, so it is not
        // re-read on each bind.
        contentView = (TextView) itemView.findViewById(R.id.message_item_text_body);
        ConfigOptions configOptions = SessionManager2.getConfigOptions();
        if (configOptions != null && configOptions.textSize > 0) {
            contentView.setTextSize(configOptions.textSize);
        }
        if (configOptions != null && configOptions.textColor != 0) {
            contentView.setTextColor(configOptions.textColor);
        }
    }
}

/*
 * Shows a centered tip that marks the start of a transferred chat session, built from the
 * message's TransferNotification attachment. bindContent fills four text views in order: an
 * optional link line picked by the notification's fromType, a top corporate remark, a time line,
 * and a tip line. Session data from SessionManager2 takes priority over the notification's own
 * fields when the session is found. The time line reads differently when the desk side started the
 * session than when the user entered.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.TransferNotification;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import app.chat.TextSpans;

import app.model3.ChatSession;

import app.session.SessionManager2;

import util2.TimeUtil;

public class ChannelTipViewHolder extends MessageViewHolder {
    private TextView tipView;
    private TextView corpRemarkView;
    private TextView timeView;
    private TextView linkView;
    private String fromType;

    /**
     * Builds the link from the string resource so only the part after the last full-width comma
     * "，" is clickable; for "A，B" the span runs from index 2 to 3, covering "B". With no such
     * comma, lastIndexOf gives -1, so the start is 0 and the whole text becomes the link.
     */
    private void setLinkTipText(int resId, String url) {
        linkView.setVisibility(View.VISIBLE);
        linkView.setText(TextSpans.createRangeLinkSpan(this.context,
                this.context.getString(resId),
                url,
                this.context.getString(resId).lastIndexOf("，") + 1,
                this.context.getString(resId).length()));
        // 设置TextView可点击
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.message_item_channel_tip;
    }

    @Override
    protected void initContentViews() {
        tipView = (TextView) findViewById(R.id.tip_view);
        linkView = (TextView) findViewById(R.id.tip_link_view);
        corpRemarkView = (TextView) findViewById(R.id.top_corp_remark_view);
        timeView = (TextView) findViewById(R.id.time_view);
    }

    @Override
    protected boolean isBindable() {
        return false;
    }

    @Override
    protected boolean isCentered() {
        return true;
    }

    @Override
    protected void bindContent() {
        TransferNotification notification = (TransferNotification) message.getAttachment();
        fromType = notification.getFromType();
        // fromType is matched case-insensitively against fixed channel names such as "wx_ma" and
        // "douyin"; any other value, null included, hides the link line.
        if ("wx_ma".equalsIgnoreCase(fromType)) {
            // 如果是微信会话开启提示文字说明
            setLinkTipText(R.string.wx_ma_session_tip, "https://developers.weixin.qq.com/miniprogram/dev/api/custommsg/conversation.html");
        } else if ("douyin".equalsIgnoreCase(fromType)) {
            // 如果是抖音会话开启提示文字说明
            setLinkTipText(R.string.douyin_session_tip, "https://helpdesk.example/docs/guide/douyin/2-%E6%8E%A5%E5%85%A5%E8%AF%B4%E6%98%8E.html");
        } else if ("baidu".equalsIgnoreCase(fromType)){
            setLinkTipText(R.string.baidu_session_tip, "https://helpdesk.example/docs/guide/baidu/2-%E6%8E%A5%E5%85%A5%E8%AF%B4%E6%98%8E.html#%E6%8E%88%E6%9D%83%E6%8E%A5%E5%85%A5");
        } else if ("wxkf".equalsIgnoreCase(fromType)){
            // 如果是微信客服会话开启提示文字说明
            setLinkTipText(R.string.wxkf_session_tip, "https://open.work.weixin.qq.com/kf/doc/92512/93143/94744");
        } else if ("line".equalsIgnoreCase(fromType)){
            // 如果是line会话开启提示文字说明
            setLinkTipText(R.string.line_session_tip, "https://developers.line.biz/en/docs/messaging-api/sending-messages");
        } else if ("twitter".equalsIgnoreCase(fromType)){
            // 如果是twitter会话开启提示文字说明
            setLinkTipText(R.string.twitter_session_tip, "https://developer.twitter.com/en/docs/twitter-api/v1/direct-messages/sending-and-receiving/api-reference/new-event");
        } else {
            linkView.setVisibility(View.GONE);
        }

        // The notification's remark is only a fallback; a session found by id replaces it, even
        // with an empty value.
        String topCorpRemark = notification.topCorpRemark;
        ChatSession session = SessionManager2.getInstance().findSession(notification.getSessionId());
        if (session != null) {
            topCorpRemark = session.topCorpRemark;
        }
        // The text is set even when the view is hidden, so an empty remark still yields a
        // formatted (invisible) string.
        corpRemarkView.setVisibility(TextUtils.isEmpty(topCorpRemark) ? View.GONE : View.VISIBLE);
        corpRemarkView.setText(context.getString(R.string.top_corp_remark_tip, topCorpRemark));

        // Runs before isFromDesk and getMsgContent below, so they read the notification after it
        // has been given the found session.
        if (session != null) {
            notification.setTransferMsgContent(session);
        }
        //客服发起
        if (notification.isFromDesk(session)) {
            // Desk-started sessions show the time plus the staff nickname, and the tip line is
            // hidden because the time line already says who began the chat.
            timeView.setText(TimeUtil.formatShortTime(message.getTime()) + " " + notification.getUnicornStaff().getNickname() +
                    " 发起了会话");
            tipView.setVisibility(View.GONE);
        } else {
            timeView.setText(TimeUtil.formatShortTime(message.getTime()) + " 用户进入");

            // The user branch shows the tip only when getMsgContent returns non-empty text.
            String content = notification.getMsgContent(context);
            tipView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            tipView.setText(content);
        }
    }
}

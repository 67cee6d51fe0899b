/*
 * Binds one UnicornSession to a row of the session list. refresh stores the session and caches its
 * visitor and recent contact, then fills in turn the divider, the avatar letter, the unread badge,
 * the name and the message summary. inflate looks up the row's views and has to run before any
 * refresh. refreshCurrentItem binds the stored session again to redraw the row.
 */
package com.qiyukf.desk.main.session;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chat.emoji.MoonUtil;
import com.qiyukf.desk.common.adapter.TViewHolder;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.model.Visitor;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.session.MsgHelper;
import util2.TimeUtil;

public class QiyuSessionViewHolder extends TViewHolder<UnicornSession> {

    protected ImageView imgMsgStatus;
    protected View divider;
    protected TextView tvAvatar, tvNickname, tvMessage, tvUnread, tvDatetime;
    protected UnicornSession session;
    private Visitor visitor;
    private RecentContact recent;

    @Override
    public void refresh(UnicornSession item) {
        // updateNickLabel and updateMsgLabel read the cached visitor and recent fields, so these
        // assignments must come before the update calls below.
        session = item;
        visitor = session.getVisitor();
        recent = session.getRecentContact();
        updateDivider();
        loadPortrait();
        updateNewIndicator();
        updateNickLabel();
        updateMsgLabel();
    }

    public void refreshCurrentItem() {
        // Does nothing until refresh has bound a session at least once.
        if (session != null) {
            refresh(session);
        }
    }

    private void updateDivider() {
        divider.setVisibility(isLastItem() ? View.GONE : View.VISIBLE);
    }

    protected void loadPortrait() {
        String nickName = session.getVisitor().getRealName();
        // The avatar shows only the last character of the real name, so "张三" gives "三". An empty
        // or null name leaves the avatar blank.
        String temp = TextUtils.isEmpty(nickName) ? "" : String.valueOf(nickName.charAt(nickName.length() - 1));
        tvAvatar.setText(temp);
    }

    private void updateNewIndicator() {
        int unread = session.getRecentContact().getUnreadCount();
        // The badge is hidden only when there are no unread messages and the session is not new,
        // so a new session shows its badge even with zero unread.
        tvUnread.setVisibility((unread <= 0 && !session.isNew()) ? View.GONE : View.VISIBLE);
        tvUnread.setText(getUnreadStr(unread));
    }

    // 更新消息摘要
    private void updateMsgLabel() {
        MoonUtil.matchEmotions(context, tvMessage, getContent());
        MsgStatusEnum status = recent.getMsgStatus();
        // Only the fail and sending states show an icon; every other status hides it.
        switch (status) {
            case fail:
                imgMsgStatus.setImageResource(R.drawable.send_failed);
                imgMsgStatus.setVisibility(View.VISIBLE);
                break;
            case sending:
                imgMsgStatus.setImageResource(R.drawable.nim_recent_contact_ic_sending);
                imgMsgStatus.setVisibility(View.VISIBLE);
                break;
            default:
                imgMsgStatus.setVisibility(View.GONE);
                break;
        }
        String time = TimeUtil.getTimeShowString(recent.getTime());
        tvDatetime.setText(time);
        // The date label is hidden only when the formatted text is exactly "1970-01-01". Empty
        // text and every other value stay visible.
        if (!TextUtils.isEmpty(time) && time.equals("1970-01-01")) {
            tvDatetime.setVisibility(View.GONE);
        } else {
            tvDatetime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新昵称
     */
    protected void updateNickLabel() {
        tvNickname.setText(visitor.getRealName());
    }

    @Override
    protected int getResId() {
        return R.layout.view_holder_session_list;
    }

    @Override
    public void inflate() {
        tvAvatar = (TextView) findView(R.id.tv_avatar);
        tvNickname = (TextView) findView(R.id.tv_nickname);
        tvMessage = (TextView) findView(R.id.tv_message);
        tvUnread = (TextView) findView(R.id.unread_number_tip);
        tvDatetime = (TextView) findView(R.id.tv_date_time);
        imgMsgStatus = (ImageView) findView(R.id.img_msg_status);
        divider = findView(R.id.bottom_line);
    }

    // 未读数文字
    protected String getUnreadStr(int unread) {
        // "new" takes precedence over the count. Otherwise counts above 99 are capped, so 150
        // gives "99+" and 5 gives "5".
        boolean isActive = session.isNew();
        return isActive ? "new" :
                unread > 99 ? "99+" : String.valueOf(unread);
    }

    protected String getContent() {
        return descOfMsg();
    }

    protected String descOfMsg() {
        // A session with a close time above zero shows the end reason for its close type instead
        // of the last message text.
        if (session.getCloseTime() > 0) {
            return MsgHelper.getSessionEndReason(context, session.getCloseType());
        } else {
            return MsgHelper.getMsgShowText(context, recent);
        }
    }
}

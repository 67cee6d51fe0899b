package adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.protocol.notification.AuditNotification;
import com.qiyukf.desk.widget.imageview.HeadImageView;

import app.annotation.FieldTag;
import app.chat.network.UserConfigLoader;
import app.util2.ChatMessageHelper;
import app.emoji.EmojiTextUtil;
import app.model3.ChatSession;
import app.model3.CustomerProfile;
import app.session2.PrefsStore;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import util2.TimeUtil;

/**
 * Row holder for one chat session in the recent-contact list. Each view is found through the
 * FieldTag id on its field.
 */
public class SessionItemHolder extends BaseViewHolder<ChatSession> {


    @FieldTag(R.id.session_item_avatar_view)
    private HeadImageView avatarView;

    @FieldTag(R.id.session_item_vip_level_view)
    private ImageView vipLevelView;

    @FieldTag(R.id.session_item_status_view)
    private TextView statusView;

    @FieldTag(R.id.session_item_unread_view)
    private TextView unreadView;

    @FieldTag(R.id.session_item_new_tag_view)
    private TextView newTagView;

    @FieldTag(R.id.session_item_time_view)
    private TextView timeView;

    @FieldTag(R.id.session_item_wait_time_view)
    private TextView waitTimeView;

    @FieldTag(R.id.session_item_msg_status_icon)
    private ImageView msgStatusIcon;

    @FieldTag(R.id.session_item_divider_view)
    private View dividerView;

    @FieldTag(R.id.session_item_satisfaction_text)
    private TextView satisfactionText;

    @FieldTag(R.id.session_item_satisfaction_icon)
    private ImageView satisfactionIcon;

    @FieldTag(R.id.session_item_name_view)
    private TextView nameView;



    private RecentContact recentContact;
    private ChatSession session;

    private CustomerProfile visitor;

    @Override
    protected int getLayoutId() {
        return R.layout.item_recentcontact;
    }

    /**
     * Clears the session, so updateWaitTime on a recycled holder shows nothing until the next
     * bind.
     */
    @Override
    protected void onRecycle() {
        session = null;
        waitTimeView.setText(null);
        waitTimeView.setVisibility(View.GONE);
    }




    /**
     * The avatar text is the last character of the real name; for example, "Li Na" shows "a". A
     * null or empty name gives "".
     */
    private void bindVisitor() {
        String name = session.getVisitor().getRealName();
        avatarView.setText(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(name.length() - 1)));
        avatarView.setBgColor(session.getVisitor().getHeadColor());
        avatarView.loadImage(session.getVisitor().getAvatar(), 0);
        vipLevelView.setImageLevel(session.getVipLevel());
    }


    private void updateDivider() {
        dividerView.setVisibility(isLastItem() ? View.GONE : View.VISIBLE);
    }


    /**
     * The rating label is stored per session id; without one, both the icon and the count are
     * hidden. The icon is made visible first, so a recycled row that hid it shows it again.
     */
    private void bindSatisfaction() {
        if (PrefsStore.getEvaluatorOpen(session.getId()) != null) {
            String evaluatorOpenStatus = PrefsStore.getEvaluatorOpen(session.getId());
            int type = PrefsStore.getSessionEvaluatorType(session.getId());
            satisfactionIcon.setVisibility(View.VISIBLE);
            // Type 2 shows an icon only. Types 3 and 4 count stars up to 3 and 4, and any other
            // type counts up to 5. An unknown label falls back to x2, x2 and x4 respectively.
            // Example: "不满意" gives x1 under type 3 but x2 under type 4 and the five-level scale.
            if (type == 2) {
                satisfactionText.setVisibility(View.GONE);
                if ("满意".equals(evaluatorOpenStatus)) {
                    satisfactionIcon.setImageResource(R.drawable.rating_good);
                } else {
                    satisfactionIcon.setImageResource(R.drawable.rating_bad);
                }
            } else if (type == 3) {
                satisfactionText.setVisibility(View.VISIBLE);
                satisfactionIcon.setImageResource(R.drawable.rating_star);
                if ("满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x3");
                } else if ("一般".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x2");
                } else if ("不满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x1");
                } else {
                    satisfactionText.setText("x2");
                }
            } else if (type == 4) {
                satisfactionText.setVisibility(View.VISIBLE);
                satisfactionIcon.setImageResource(R.drawable.rating_star);
                if ("非常满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x4");
                } else if ("满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x3");
                } else if ("不满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x2");
                } else if ("非常不满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x1");
                } else {
                    satisfactionText.setText("x2");
                }
            } else {
                satisfactionText.setVisibility(View.VISIBLE);
                satisfactionIcon.setImageResource(R.drawable.rating_star);
                if ("非常满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x5");
                } else if ("满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x4");
                } else if ("一般".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x3");
                } else if ("不满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x2");
                } else if ("非常不满意".equals(evaluatorOpenStatus)) {
                    satisfactionText.setText("x1");
                } else {
                    satisfactionText.setText("x4");
                }
            }
        } else {
            satisfactionIcon.setVisibility(View.GONE);
            satisfactionText.setVisibility(View.GONE);
        }
    }

    /**
     * Protected so a subclass can change the status line. Both branches of bind get the status
     * through this method.
     */
    protected String getStatusDesc() {
        return getSessionStatus();
    }

    /**
     * A closed session always shows its close reason, even when it is also a new transfer. Only a
     * new session with related type 4 shows transferRemarksStart.
     */
    private String getSessionStatus() {
        if (session.getCloseTime() > 0) {
            return MessageConverter.getStatusText(context, session.getCloseType());
        } else if (session.isNew() && session.getRelatedSessionType() == 4) {
            return session.transferRemarksStart;
        } else {
            return MessageConverter.getRecentContactText(context, recentContact);
        }
    }

    private void bindRecentContact() {
        final int imageId;
        // The failed and sending states take precedence over an audit notification. The audit icon
        // shows only for other states.
        switch (recentContact.getMsgStatus()) {
            case fail:
                imageId = R.drawable.msg_status_error;
                break;
            case sending:
                imageId = R.drawable.msg_status_sending;
                break;
            default:
                if (recentContact.getAttachment() instanceof AuditNotification) {
                    imageId = R.drawable.msg_status_audit;
                } else {
                    imageId = 0;
                }
        }

        // An imageId of 0 means no status icon, so the view is hidden.
        msgStatusIcon.setVisibility(imageId == 0 ? View.GONE : View.VISIBLE);
        msgStatusIcon.setImageResource(imageId);
        newTagView.setVisibility(session.isNew() && session.getRelatedSessionType() == 4 ? View.VISIBLE : View.GONE);
        EmojiTextUtil.setEmojiText(context, statusView, getStatusDesc());
        String time = TimeUtil.formatRelativeDate(recentContact.getTime());
        timeView.setText(time);
        // A formatted time of "1970-01-01" is treated as no time and hidden.
        if (!TextUtils.isEmpty(time) && time.equals("1970-01-01")) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
        }
    }

    private void bindCloseTime() {
        String time = TimeUtil.formatRelativeDate(session.getCloseTime());
        timeView.setText(time);
        // Same rule as for the recent-contact time, applied here to the close time.
        if (!TextUtils.isEmpty(time) && time.equals("1970-01-01")) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Without a recent contact, the badge keeps whatever the recycled view last showed.
     */
    private void bindUnread() {
        if (recentContact == null) {
            return;
        }

        int unreadCount = recentContact.getUnreadCount();
        unreadView.setVisibility((unreadCount > 0 || session.isNew()) ? View.VISIBLE : View.GONE);
        // A new session shows "new" even when the unread count is zero.
        if (session.isNew()) {
            unreadView.setText("new");
        } else {
            unreadView.setText(ChatMessageHelper.formatBadgeCount(unreadCount));
        }
    }


    private void bindName() {
        nameView.setText(visitor.getRealName());
    }



    /**
     * Reads the current clock, so calling this again without a rebind updates the shown wait.
     */
    public void updateWaitTime() {
        boolean showResponseTimestamp = false;
        Object userConfig = adapter.getHost();
        if (userConfig instanceof UserConfigLoader) {
            showResponseTimestamp = ((UserConfigLoader) userConfig).shouldShowUnresponseTime();
        }
        String sessionWaitingTimeDesc = "";
        // The cast below is reached only after the instanceof check passed, because
        // showResponseTimestamp stays false otherwise. After reset, session is null and the view
        // is hidden with empty text.
        if (showResponseTimestamp && session != null) {
            sessionWaitingTimeDesc = session.waitTimeText(System.currentTimeMillis(),  ((UserConfigLoader) userConfig).getUserInfo());
        }
        waitTimeView.setText(sessionWaitingTimeDesc);
        waitTimeView.setVisibility(TextUtils.isEmpty(sessionWaitingTimeDesc)? View.GONE:View.VISIBLE);
    }


    /**
     * The session must be non-null. The three fields are set before any bind step because every
     * step reads them. With a recent contact, its time and text are shown; without one, the close
     * time and the close or transfer status are shown.
     */
    @Override
    public void bindData(ChatSession session) {
        this.session = session;
        this.visitor = session.getVisitor();
        this.recentContact = this.session.getRecentContact();
        updateWaitTime();
        bindSatisfaction();
        updateDivider();
        bindVisitor();
        bindUnread();
        bindName();
        if (recentContact != null) {
            bindRecentContact();
        } else {
            bindCloseTime();
            EmojiTextUtil.setEmojiText(context, statusView, getStatusDesc());
        }
    }




}

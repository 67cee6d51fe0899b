/*
 * Base for a chat message row: it fills the parts every row shares and leaves the message body to
 * subclasses. inflate runs once per holder: it finds the shared views, inflates the layout from
 * getContentResId into contentContainer, lets the subclass find its own views, then applies the UI
 * customization. refresh runs for each bound message. It stores the message, which every helper
 * and listener reads, then sets avatar, time, send status and listeners, moves the body to the
 * side the direction needs, and finally calls bindContentView. Subclasses change layout and
 * behaviour through hooks such as isMiddleItem, showAvatar and onItemClick.
 */
package com.qiyukf.desk.chat.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.chat.activity.MessageBaseActivity;
import com.qiyukf.desk.chat.module.list.MsgAdapter;
import com.qiyukf.desk.common.adapter.TViewHolder;
import com.qiyukf.desk.config.UICustomization;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.imageview.HeadImageView;
import util2.TimeUtil;

/**
 * 会话item的基类
 */
public abstract class MsgViewHolderBase extends TViewHolder<IMMessage> {

    /**
     * Replaced on each refresh; click listeners read it when they fire, so they act on the message
     * bound at that moment.
     */
    protected IMMessage message;

    // controller
    protected FrameLayout contentContainer;
    private TextView avatarLeft;
    private HeadImageView avatarRight;
    protected TextView timeTextView;
    protected TextView nameTextView;
    protected View alertButton;
    protected ProgressBar progressBar;
    /**
     * Rebuilt on every refresh and set on contentContainer.
     */
    protected View.OnLongClickListener longClickListener;

    protected void onItemClick() {
    }

    /**
     * Returning true marks the long click as handled by the subclass, so the adapter's event
     * listener is not called.
     */
    protected boolean onItemLongClick() {
        return false;
    }

    protected int leftBackground() {
        return R.drawable.nim_message_item_left_selector;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_item_right_selector;
    }

    /**
     * True centres the body and sets no bubble background.
     */
    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean showAvatar() {
        return true;
    }

    @Override
    protected final MsgAdapter getAdapter() {
        // Requires the holder to belong to a MsgAdapter; any other adapter fails here with a
        // ClassCastException.
        return (MsgAdapter) adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void downloadAttachment() {
        // Returns without doing anything unless the attachment is a FileAttachment; a null
        // attachment also fails the instanceof test.
        if (message.getAttachment() == null || !(message.getAttachment() instanceof FileAttachment)) {
            return;
        }

        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
    }

    protected final void setGravity(View view, int gravity) {
        // The view's parent must supply FrameLayout params; the gravity is written into the
        // existing params object without calling setLayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = gravity;
    }

    /**
     * Gives every passed view the same width and height; each view must already have layout
     * params.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    protected <T extends View> T findViewById(int id) {
        // Unchecked cast: a wrong type shows up as a ClassCastException where the result is
        // assigned.
        return (T) view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    @Override
    protected final int getResId() {
        return R.layout.nim_message_item;
    }

    @Override
    protected final void inflate() {
        timeTextView = (TextView) findViewById(R.id.message_item_time);
        avatarLeft = (TextView) findViewById(R.id.message_item_portrait_left);
        avatarRight = (HeadImageView) findViewById(R.id.message_item_portrait_right);
        alertButton = findViewById(R.id.message_item_alert);
        progressBar = (ProgressBar) findViewById(R.id.message_item_progress);
        nameTextView = (TextView) findViewById(R.id.message_item_nickname);
        contentContainer = (FrameLayout) findViewById(R.id.message_item_content);

        // The subclass layout goes into contentContainer first, because inflateContentView looks
        // up views inside it.
        View.inflate(view.getContext(), getContentResId(), contentContainer);
        inflateContentView();

        // Customization runs last, once all shared views are found.
        uiCustomize();
    }

    @Override
    protected final void refresh(IMMessage data) {
        // Stored before any helper runs, since each one reads message.
        message = data;
        setHeadImageView();
        setAvatarLeftText();
        setNameTextView();
        setTimeTextView();
        setStatus();
        setOnClickListener();
        setLongClickListener();

        // The body is moved into place before bindContentView fills it.
        setContent();
        setOnClickListener();
        bindContentView();
    }

    public void refreshCurrentItem() {
        // Does nothing before the first bind.
        if (message != null) {
            refresh(message);
        }
    }

    private void setTimeTextView() {
        // The adapter decides per message whether a time header is shown.
        if (getAdapter().needShowTime(message)) {
            timeTextView.setVisibility(View.VISIBLE);
            String text = TimeUtil.getTimeShowString(message.getTime());
            timeTextView.setText(text);
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    private void setStatus() {
        MsgStatusEnum status = message.getStatus();
        // fail shows the alert button, sending shows the progress bar, and any other status hides
        // both.
        switch (status) {
            case fail:
                progressBar.setVisibility(View.GONE);
                alertButton.setVisibility(View.VISIBLE);
                break;
            case sending:
                progressBar.setVisibility(View.VISIBLE);
                alertButton.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                alertButton.setVisibility(View.GONE);
                break;
        }
    }

    private void setHeadImageView() {
        if (showAvatar()) {
            if (isReceivedMessage()) {
                avatarLeft.setVisibility(View.VISIBLE);
                avatarRight.setVisibility(View.GONE);
            } else {
                avatarLeft.setVisibility(View.GONE);
                avatarRight.setVisibility(View.VISIBLE);
            }
        } else {
            avatarLeft.setVisibility(View.GONE);
            avatarRight.setVisibility(View.GONE);
        }
        // Applied after the direction choice, so the customization hide flags win over showAvatar.
        UICustomization cons = AppProfile.getCustomization();
        if (cons != null) {
            if (cons.hideLeftAvatar) {
                avatarLeft.setVisibility(View.GONE);
            }
            if (cons.hideRightAvatar) {
                avatarRight.setVisibility(View.GONE);
            }
        }
    }

    private void setAvatarLeftText() {
        // Only received rows that show avatars get text; otherwise the avatar text is not touched.
        if (showAvatar() && isReceivedMessage()) {
            String realName = null;
            if (context instanceof MessageBaseActivity) {
                MessageBaseActivity messageActivity = (MessageBaseActivity) context;
                // realName stays null when the context is not a MessageBaseActivity, which leaves
                // the avatar blank. Example: a real name of "Alice" shows "e".
                realName = messageActivity.getSession().getVisitor().getRealName();
            }
            // 左侧头像显示访客名字的最后一个字
            avatarLeft.setText(TextUtils.isEmpty(realName) ? "" : String.valueOf(realName.charAt(realName.length() - 1)));
        }
    }

    private void setOnClickListener() {
        // The alert button gets a listener only when the adapter has an event listener; the
        // listener reports the message bound at click time.
        if (getAdapter().getEventListener() != null) {
            alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().getEventListener().onFailedBtnClick(MsgViewHolderBase.this.message);
                }
            });
        }

        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    private void setLongClickListener() {
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when the subclass did not handle the long click and an event
                // listener exists. If the subclass returns true, or there is no listener, false is
                // returned, so the click counts as not consumed.
                if (!onItemLongClick() && getAdapter().getEventListener() != null) {
                    // 如果事件没有被当前消息的具体ViewHolder处理，则交由事件监听器处理。
                    getAdapter().getEventListener().onViewHolderLongClick(contentContainer, view, message);
                } else {
                    return false;
                }
                return true;
            }
        };
        contentContainer.setOnLongClickListener(longClickListener);
    }

    private void setNameTextView() {
        // The nickname is hidden on every row.
        nameTextView.setVisibility(View.GONE);
    }

    private void setContent() {
        LinearLayout bodyContainer = (LinearLayout) view.findViewById(R.id.message_item_body);
        // Received messages put the body at index 0 of the body row and sent ones at index 2; the
        // body is removed and re-added only when it is not already at that index.
        int viewIndex = isReceivedMessage() ? 0 : 2;
        if (bodyContainer.getChildAt(viewIndex) != contentContainer) {
            // need rebuild
            bodyContainer.removeView(contentContainer);
            bodyContainer.addView(contentContainer, viewIndex);
        }

        // Middle items are centred and keep whatever background contentContainer already has.
        if (isMiddleItem()) {
            setGravity(bodyContainer, Gravity.CENTER);
        } else if (isReceivedMessage()) {
            setGravity(bodyContainer, Gravity.LEFT);
            contentContainer.setBackgroundResource(leftBackground());
        } else {
            setGravity(bodyContainer, Gravity.RIGHT);
            contentContainer.setBackgroundResource(rightBackground());
        }
    }

    private void uiCustomize() {
        UICustomization cons = AppProfile.getCustomization();
        if (cons != null) {
            // Only the right avatar, a HeadImageView, takes a shape.
            avatarRight.setShape(cons.avatarShape);
            if (cons.hideLeftAvatar) {
                avatarLeft.setVisibility(View.GONE);
            }
            if (cons.hideRightAvatar) {
                avatarRight.setVisibility(View.GONE);
            }
            // A size of 0 or less, or a colour of 0, means not set, so the layout defaults stay; a
            // colour value of exactly 0 cannot be applied.
            if (cons.tipsTextSize > 0) {
                timeTextView.setTextSize(cons.tipsTextSize);
            }
            if (cons.tipsTextColor != 0) {
                timeTextView.setTextColor(cons.tipsTextColor);
            }
        }
    }
}

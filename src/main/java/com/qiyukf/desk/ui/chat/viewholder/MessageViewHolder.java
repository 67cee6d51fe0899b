/*
 * Base row for the chat message list. It inflates one shared profile layout, and a subclass
 * inflates its own content view into contentLayout. On every bind it redraws, for the held
 * message, the avatars, names, time, send or read status, click handlers, bubble side, audit note
 * or trash tip, and translation. bindData runs a fixed sequence of private steps that mostly
 * toggle visibility, so later steps can override earlier ones. Subclasses supply
 * getContentLayoutId, initContentViews and bindContent, and may override the hooks for
 * bindability, centering, backgrounds, content clicks and long-click blocking. Session data comes
 * from the adapter's listener and from SessionManager2.
 */
package com.qiyukf.desk.ui.chat.viewholder;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.ui.chat.module.list.MessageListAdapter;
import com.qiyukf.desk.widget.imageview.HeadImageView;

import com.qiyukf.desk.base.adapter.BaseViewHolder;
import app.model2.ChannelType;

import account.ConfigOptions;

import app.emoji.EmojiTextUtil;
import holder.TiplessViewHolder;

import app.model3.ChatSession;
import app.model3.CustomerProfile;
import app.model3.StaffAccount;

import app.chat.MessageTextUtil;
import app.chat.MessageAudit;
import app.chat.MiniTrashHelper;

import app.session2.PrefsStore;

import app.color.ColorResolver;

import app.session.SessionManager2;

import util2.TimeUtil;

public abstract class MessageViewHolder extends BaseViewHolder<IMMessage> {

    protected TextView timeText;
    protected TextView nameText;

    private View visitorLayout;
    private ImageView vipLevelIcon;
    private HeadImageView visitorAvatar;
    private TextView escrowText;

    private HeadImageView staffAvatar;
    private TextView staffNameText;

    /**
     * Set at the start of every bind and read by all the private steps and click callbacks. It
     * stays null until the first bind, which is what refresh checks.
     */
    protected IMMessage message;

    protected ProgressBar sendingProgress;
    protected View resendView;

    /**
     * Holds the subclass's inflated content view. updateLayoutGravity moves it to the first or
     * last child slot of the content row, depending on direction.
     */
    protected MsgContainerLayout contentLayout;

    /**
     * Rebuilt on every bind by setupLongClick and attached to contentLayout. It is protected, so
     * subclasses can reach the same instance.
     */
    protected View.OnLongClickListener longClickListener;

    private View quoteLayout;
    private TextView quoteText;

    // 已读未读
    private TextView readStatusText;

    @Override
    protected final void bindData(IMMessage message) {
        this.message = message;
        updateAvatarVisibility();
        bindVisitorInfo();
        bindStaffInfo();
        applyPrefsConfig();
        updateTime();
        updateSendStatus();
        setupClickListeners();
        setupLongClick();
        updateLayoutGravity();
        setupClickListeners();
        bindSubText();
        bindQuoteInfo();
        // For TiplessViewHolder rows, both quote views are forced hidden after both quote steps,
        // so neither an audit notice nor a trash tip shows.
        if (this instanceof TiplessViewHolder) {
            quoteText.setVisibility(View.GONE);
            quoteLayout.setVisibility(View.GONE);
        }
        bindContent();
        
        // 绑定翻译内容
        bindTranslation();
    }

    /**
     * Re-runs the whole bind with the current message, for example after its status changes. It
     * does nothing before the first bind.
     */
    public void refresh() {
        if (message != null) {
            bindData(message);
        }
    }


    /**
     * When this is false, both avatar areas stay hidden and the visitor and staff info steps are
     * skipped.
     */
    protected boolean isBindable() {
        return true;
    }

    protected void onRecycle() {
    }

    /**
     * Any direction other than In counts as outgoing and gets the staff side, the right background
     * and the right slot.
     */
    protected boolean isIncoming() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * When true, the row is centered and updateLayoutGravity sets no bubble background.
     */
    protected boolean isCentered() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.item_message_profile;
    }

    @Override
    protected final void initViews() {
        timeText = findViewById(R.id.message_item_time);
        visitorLayout = findViewById(R.id.message_item_visitor_layout);
        vipLevelIcon = findViewById(R.id.visitor_vip_level_icon);
        visitorAvatar = findViewById(R.id.visitor_avatar);
        escrowText = findViewById(R.id.escrow_tv);
        staffAvatar = findViewById(R.id.message_item_staff_avatar);
        staffNameText = findViewById(R.id.staff_name_tv);
        nameText = findViewById(R.id.nick_name_tv);
        resendView = findViewById(R.id.message_item_resend_icon);
        sendingProgress = findViewById(R.id.message_item_sending_progress);
        contentLayout = findViewById(R.id.message_item_content);
        contentLayout.setDetachListener(this);
        quoteLayout = findViewById(R.id.quote_layout);
        quoteText = findViewById(R.id.quote_text);
        readStatusText = findViewById(R.id.read_status_text);
        View.inflate(itemView.getContext(), getContentLayoutId(), contentLayout);
        initContentViews();
        
        // 初始化翻译UI
        translateLayout = findViewById(R.id.translate_layout);
        translateText = findViewById(R.id.translate_text);

        // Applies the UI config once before any bind; bindData applies it again on each bind.
        applyPrefsConfig();
    }

    protected <T extends View> T findViewById(int id) {
        return findView(id);
    }

    /**
     * Casts the base adapter field, so the row must be hosted by a MessageListAdapter or a
     * ClassCastException is thrown.
     */
    public final MessageListAdapter getAdapter() {
        return (MessageListAdapter) adapter;
    }

    protected void onContentClick() {
    }

    protected abstract int getContentLayoutId();

    protected abstract void initContentViews();

    protected abstract void bindContent();


    /**
     * Writes the same width and height into each view's existing layout params. Each view must
     * already have params, as it does once attached to a parent.
     */
    protected void setViewSize(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    protected final void setGravity(View view, int gravity) {
        // The view's params are cast to FrameLayout.LayoutParams, so its parent must be a
        // FrameLayout. Only the existing params object is changed; setLayoutParams is not called
        // here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = gravity;
    }

    protected int getLeftBackgroundResId() {
        return R.drawable.message_item_left_background;
    }

    /**
     * Background for outgoing bubbles, applied by updateLayoutGravity unless the row is centered.
     */
    protected int getRightBackgroundResId() {
        return R.drawable.message_item_right_background_notpaid;
    }

    protected void downloadFileAttachment() {
        // Only a FileAttachment is handed to MsgService.downloadAttachment; a message with no
        // attachment, or with any other kind, is ignored.
        if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, true);
        }
    }

    /**
     * When this returns true, the long-click listener returns false, so the event is not consumed
     * and the adapter listener is not told.
     */
    protected boolean shouldBlockLongClick() {
        return false;
    }

    private void bindVisitorInfo() {
        // Runs for incoming bindable rows only, and only when the adapter listener's session has a
        // visitor. WX_WORK sessions take the name, nickname and VIP level from the message, and
        // may show the name line, the escrow badge or a colored suffix. Other channels use the
        // visitor profile and keep the name line and badge hidden.
        if (!(isBindable() && isIncoming())) {
            return;
        }
        ChatSession session = getAdapter().getListener().getMenuHelper();
        CustomerProfile visitor = session == null ? null : session.getVisitor();
        if (visitor != null) {
            String visitorName = visitor.getRealName();
            String visitorNickName = null;
            String shortName = "";
            if (session.getFromType() == ChannelType.WX_WORK) {
                // A non-empty name on the message wins over the profile's real name.
                visitorName = !TextUtils.isEmpty(message.getVisitorName()) ? message.getVisitorName() : visitor.getRealName();
                // The avatar text is the last character of the name, e.g. "Alice" gives "e". It
                // stays empty when there is no name.
                shortName = !TextUtils.isEmpty(visitorName) ? visitorName.substring(visitorName.length() - 1) : shortName;
                visitorNickName = !TextUtils.isEmpty(message.getVisitorNickName()) ? message.getVisitorNickName() : "";
                vipLevelIcon.setImageLevel(message.visitorVipLevel());
                nameText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(visitorName)) {
                    nameText.setText(visitorName);
                }

                // With both a name and a nickname, the label becomes "Name(Nick)", e.g.
                // "Alice(Al)", replacing the plain name set just above.
                if (!TextUtils.isEmpty(visitorName) && !TextUtils.isEmpty(visitorNickName)) {
                    nameText.setText(visitorName + "(" + visitorNickName + ")");
                }
                // 托管
                if (message.getEscrow() == 1) {
                    // Escrow 1 shows the badge. Escrow 0 hides it and may append a suffix. Any
                    // other value leaves the badge hidden, as updateAvatarVisibility set it.
                    escrowText.setVisibility(View.VISIBLE);
                } else if (message.getEscrow() == 0) {
                    escrowText.setVisibility(View.GONE);
                    // With escrow 0, an external user name takes precedence over the friend flag.
                    // Either way, the label's current text is rebuilt with a colored suffix.
                    if (!TextUtils.isEmpty(message.getExternalUserName())) {
                        String name = nameText.getText().toString();
                        String end = "@" + message.getExternalUserName();
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(name);
                        int startIndex = builder.length();   // 设置起始位置
                        builder.append(end);
                        int endIndex = builder.length();
                        // The span covers only the appended suffix. For "Alice" and "@bob", start
                        // is 5 and end is 9, so the name keeps its color and only "@bob" is
                        // tinted.
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FAAD14")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameText.setText(builder);
                    } else if (message.getFriendFlag()) {
                        String name = nameText.getText().toString();
                        String end = "@微信";
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(name);
                        int startIndex = builder.length();   // 设置起始位置
                        builder.append(end);
                        int endIndex = builder.length();
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#52C41A")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameText.setText(builder);
                    }
                }
            } else {
                // For other channels the name comes from the profile only, and the VIP level comes
                // from the visitor instead of the message.
                shortName = !TextUtils.isEmpty(visitorName) ? visitorName.substring(visitorName.length() - 1) : shortName;
                vipLevelIcon.setImageLevel(visitor.getVipLevel());
                nameText.setVisibility(View.GONE);
                escrowText.setVisibility(View.GONE);
            }
            // Both branches reach here. The avatar shows the one-character text on the visitor's
            // head color, then loads the visitor's avatar image with no placeholder resource.
            visitorAvatar.setText(shortName);
            visitorAvatar.setBgColor(visitor.getHeadColor());
            visitorAvatar.loadImage(visitor.getAvatar(), 0);
        }
    }


    private void bindStaffInfo() {
        // Runs for outgoing bindable rows only. Staff names stored on the message, via
        // bindAssistStaff, take precedence. Otherwise the current session's staff is used, but
        // only when the session id matches the message's; if not, a default avatar and an empty
        // name are shown.
        if (!isBindable() || isIncoming()) {
            return;
        }
        // The message is cast to KefuMessage, so every outgoing message bound here must be one.
        if (bindAssistStaff((KefuMessage) message)) {
            return;
        }

        ChatSession session = getAdapter().getListener().getMenuHelper();
        if (session == null || session.getId() != message.getSessionId()) {
            staffAvatar.setImageResource(R.drawable.ysf_def_avatar_staff_round);
            staffNameText.setText("");
            return;
        }
        StaffAccount staff = session.getStaff();
        // The portrait and the real name are both applied only when the staff has a non-empty
        // portrait.
        if (staff != null && !TextUtils.isEmpty(staff.getPortrait())) {
            staffAvatar.loadImage(staff.getPortrait(), R.drawable.ysf_def_avatar_staff_round);
            staffNameText.setText(staff.getRealname());
        }
    }


    /**
     * Returns true once it has filled the staff avatar and name. An assist staff always overrides,
     * even when its name and portrait are empty. Otherwise the message's own staff name and
     * portrait are used, and false is returned only when both are empty, so the caller falls back
     * to the session staff. An empty portrait shows the default round avatar drawable.
     */
    private boolean bindAssistStaff(KefuMessage kefuMessage) {
        String kefuName, kefuPortrait;
        boolean shouldOverride = kefuMessage.hasAssistStaff();
        kefuName = shouldOverride ? kefuMessage.getAssistStaffName() : kefuMessage.getKefuRealName();
        kefuPortrait = shouldOverride ? kefuMessage.getAssistStaffPortrait() : kefuMessage.getKefuPortrait();
        if (!shouldOverride && TextUtils.isEmpty(kefuName) && TextUtils.isEmpty(kefuPortrait)) {
            return false;
        }

        if (TextUtils.isEmpty(kefuPortrait)) {
            staffAvatar.setImageResource(R.drawable.ysf_def_avatar_staff_round);
        } else {
            staffAvatar.loadImage(kefuPortrait, R.drawable.ysf_def_avatar_staff_round);
        }
        staffNameText.setText(kefuName);

        return true;
    }


    /**
     * Resets the side-specific views on each bind: the visitor layout for incoming rows, the staff
     * avatar for outgoing rows, and both hidden when the row is not bindable. The staff name
     * follows the staff avatar, and the name line and escrow badge start hidden for
     * bindVisitorInfo to reveal.
     */
    private void updateAvatarVisibility() {
        if (isBindable()) {
            if (isIncoming()) {
                visitorLayout.setVisibility(View.VISIBLE);
                staffAvatar.setVisibility(View.GONE);
            } else {
                visitorLayout.setVisibility(View.GONE);
                staffAvatar.setVisibility(View.VISIBLE);
            }
        } else {
            visitorLayout.setVisibility(View.GONE);
            staffAvatar.setVisibility(View.GONE);
        }
        staffNameText.setVisibility(staffAvatar.getVisibility());
        nameText.setVisibility(View.GONE);
        escrowText.setVisibility(View.GONE);
    }

    /**
     * Alpha changes only on API 23 (M) and above. On older devices alpha is left unchanged, so a
     * recalled message is not dimmed there.
     */
    private void setContentAlpha(float alpha) {
        // 设置消息view的透明度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentLayout.setAlpha(alpha);
            visitorAvatar.setAlpha(alpha);
        }
    }

    private void updateLayoutGravity() {
        // The content goes in the first child slot for incoming rows and the last for outgoing
        // rows; with three children, outgoing uses index 2. It is moved only when it is not
        // already in that slot, so repeat binds on the same side leave the children alone.
        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.message_item_content_layout);
        int index = isIncoming() ? 0 : layout.getChildCount() - 1;
        View contentView = layout.getChildAt(index);
        if (contentView != contentLayout) {
            layout.removeView(contentLayout);
            layout.addView(contentLayout, index);
        }

        if (isCentered()) {
            setGravity(layout, Gravity.CENTER);
        } else if (isIncoming()) {
            setGravity(layout, Gravity.LEFT);
            contentLayout.setBackgroundResource(getLeftBackgroundResId());
        } else {
            setGravity(layout, Gravity.RIGHT);
            contentLayout.setBackgroundResource(getRightBackgroundResId());
        }
    }

    private void updateTime() {
        // The adapter decides for each message whether a time header shows; the text comes from
        // TimeUtil.formatRelativeDate on the message time.
        if (getAdapter().isTimeVisible(message)) {
            timeText.setVisibility(View.VISIBLE);
            String time = TimeUtil.formatRelativeDate(message.getTime());
            timeText.setText(time);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    private void updateSendStatus() {
        // Alpha is reset to 1 first, so a recycled row that last showed a recalled message is not
        // left dimmed. Sending shows the progress bar and fail shows the resend icon. Recall, read
        // and unread use readStatusText, and every case sets all three indicators.
        MsgStatusEnum status = message.getStatus();
        setContentAlpha(1f);
        // The session is looked up by the message's session id, and a missing session counts as
        // not NIM. A NIM session is one of the four conditions for the read and unread labels.
        boolean isNimMessage = SessionManager2.getInstance().getSession(message.getSessionId()) != null
                && SessionManager2.getInstance().getSession(message.getSessionId()).getFromType() == ChannelType.NIM;
        switch (status) {
            case sending:
                sendingProgress.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.GONE);
                readStatusText.setVisibility(View.GONE);
                break;
            case fail:
                sendingProgress.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
                readStatusText.setVisibility(View.GONE);
                break;
            // Any other status hides all three indicators. Where default sits among the cases does
            // not change which case matches.
            default:
                sendingProgress.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
                readStatusText.setVisibility(View.GONE);
                break;
            case recall:
                // A recalled message in or out shows a grey recall label and is dimmed to 0.6
                // alpha.
                if (message.getDirect() == MsgDirectionEnum.Out || message.getDirect() == MsgDirectionEnum.In) {
                    sendingProgress.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                    readStatusText.setVisibility(View.VISIBLE);
                    readStatusText.setText("已撤回");
                    readStatusText.setTextColor(Color.rgb(177, 177, 177));
                    setContentAlpha(0.6f);
                } else {
                    sendingProgress.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                    readStatusText.setVisibility(View.GONE);
                }
                break;
            case read:
                // The read label needs read receipts on, read status shown, a NIM session and an
                // outgoing message; the unread case below uses the same test.
                if (PrefsStore.isReadReceiptOn()
                        && PrefsStore.isReadStatusShown()
                        && isNimMessage
                        && message.getDirect() == MsgDirectionEnum.Out) {
                    sendingProgress.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                    readStatusText.setVisibility(View.VISIBLE);
                    readStatusText.setText("已读");
                    readStatusText.setTextColor(Color.rgb(177, 177, 177));
                } else {
                    sendingProgress.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                    readStatusText.setVisibility(View.GONE);
                }
                break;
            case unread:
                if (PrefsStore.isReadReceiptOn()
                        && PrefsStore.isReadStatusShown()
                        && isNimMessage
                        && message.getDirect() == MsgDirectionEnum.Out) {
                    sendingProgress.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                    readStatusText.setVisibility(View.VISIBLE);
                    readStatusText.setText("未读");
                    readStatusText.setTextColor(Color.rgb(51, 136, 255));
                } else {
                    sendingProgress.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                    readStatusText.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * The resend handler is installed only if the adapter has a listener at bind time, and it
     * reads the listener again on click. Content clicks go to onContentClick, which does nothing
     * unless a subclass overrides it.
     */
    private void setupClickListeners() {
        if (getAdapter().getListener() != null) {
            resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().getListener().onResend(message);
                }
            });
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick();
            }
        });
    }

    /**
     * A new listener is built on each bind and reads the holder's current message when fired. It
     * consumes the long click only when not blocked and a listener exists, then reports
     * contentLayout, the row view and the message.
     */
    private void setupLongClick() {
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (shouldBlockLongClick() || getAdapter().getListener() == null) {
                    return false;
                }
                getAdapter().getListener().onViewLongClick(contentLayout, itemView, message);

                return true;
            }
        };
        contentLayout.setOnLongClickListener(longClickListener);
    }

    private void bindQuoteInfo() {

        String result = MiniTrashHelper.getTrashTip(message);
        if (!TextUtils.isEmpty(result)) {
            quoteText.setVisibility(View.VISIBLE);
            quoteLayout.setVisibility(View.VISIBLE);
            int miniappTrashColor = MiniTrashHelper.isTrashStatus(message) ? R.color.color_a9a9a9 : R.color.color_333333;
            quoteText.setTextColor(ColorResolver.getColor(context, miniappTrashColor));
            ChatSession session = SessionManager2.getInstance().getSession(message.getSessionId());
            if (session != null) {
                if (session.getFromType() == ChannelType.MINIAPP) {
                    quoteText.setText(TextUtils.isEmpty(result) ? context.getString(R.string.tip_multi_goods_msg) : result);
                } else if (session.getFromType() == ChannelType.TWITTER) {
                    quoteText.setText(TextUtils.isEmpty(result) ? context.getString(R.string.tip_multi_goods_msg_to_twitter) : result);
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        quoteText.setText(result);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(result)) {
                    quoteText.setText(result);
                }
            }
        }
    }

    private void bindSubText() {
        // Runs before bindQuoteInfo and sets the quote views from the audit notice: hidden when it
        // is empty, shown otherwise, with the dark text color reset each time. A non-null notice,
        // even an empty one, also hides readStatusText, overriding any read or recall label set
        // earlier by updateSendStatus.
        String subText = MessageAudit.getAuditNotice(context, message);
        quoteText.setTextColor(ColorResolver.getColor(context, R.color.color_333333));
        quoteLayout.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
        quoteText.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
        quoteText.setText(subText);
        if (subText != null) {
            readStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Applied from initViews and again on every bind, using the UI config when one exists.
     */
    private void applyPrefsConfig() {
        // Runs after the avatar and visitor steps in bindData, so the hide flags override what
        // those steps showed. Without a config, nothing here changes.
        ConfigOptions config = SessionManager2.getUiConfig();
        if (config != null) {
            // 应用客服头像圆形/圆角设置
            staffAvatar.setShape(config.staffAvatarShape);

            // 隐藏前端展示
            if (config.hideVisitorProfile) {
                visitorLayout.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
                escrowText.setVisibility(View.GONE);
            }

            // 隐藏后端头像展示
            if (config.hideStaffProfile) {
                staffAvatar.setVisibility(View.GONE);
                staffNameText.setVisibility(View.GONE);
            }

            // 应用聊天区域时间的字体大小
            if (config.timeTextSize > 0) {
                // A configured size of 0 or less keeps the layout's own time text size.
                timeText.setTextSize(config.timeTextSize);
            }
            // 应用聊天区域时间的颜色
            if (config.timeTextColor != 0) {
                // A configured color of 0 keeps the layout's own time color.
                timeText.setTextColor(config.timeTextColor);
            }
        }
    }

    // 翻译布局
    private View translateLayout;
    private TextView translateText;

    // 绑定翻译内容
    private void bindTranslation() {
        // Rows whose layout has no translation views skip this step, and so do text rows: their
        // bubble shows the translation under the text.
        if (translateLayout == null || translateText == null || this instanceof TextMessageViewHolder) {
            return;
        }
        
        // Rows the adapter does not treat as selectable never show a translation.
        if (!getAdapter().isSelectable(message)) {
            translateLayout.setVisibility(View.GONE);
            translateText.setVisibility(View.GONE);
            return;
        }
        
        // The translated text comes from MessageTextUtil; an empty result means there is no
        // translation to show.
        String translateContent = MessageTextUtil.getTranslatedCopyText(context, message);
        
        // 如果没有翻译内容，隐藏翻译布局
        if (TextUtils.isEmpty(translateContent)) { 
            translateLayout.setVisibility(View.GONE);
            translateText.setVisibility(View.GONE);
            return;
        }
        
        // The text color comes from the config for each direction. A config color of 0 counts as
        // unset and falls back to white for incoming and black for outgoing. The background always
        // uses a fixed color resource for each direction.
        ConfigOptions config = SessionManager2.getUiConfig();
        
        int translateContentColor;
        if (isIncoming()) {
            translateContentColor = config != null && config.incomingTranslateTextColor != 0 ? config.incomingTranslateTextColor : Color.WHITE;
            translateLayout.setBackgroundColor(ColorResolver.getColor(context, R.color.translate_layout_bg_incoming));
        } else {
            translateContentColor = config != null && config.outgoingTranslateTextColor != 0 ? config.outgoingTranslateTextColor : Color.BLACK;
            translateLayout.setBackgroundColor(ColorResolver.getColor(context, R.color.translate_layout_bg_outgoing));
        }
        translateText.setTextColor(translateContentColor);
        
        // The translation passes through EmojiTextUtil.parseEmoji before it is displayed, the same
        // treatment the text bubble gets.
        CharSequence convertedContent = EmojiTextUtil.parseEmoji(context, translateContent);
        translateText.setText(convertedContent);
        
        // 显示翻译布局
        translateLayout.setVisibility(View.VISIBLE);
        translateText.setVisibility(View.VISIBLE);
    }
}

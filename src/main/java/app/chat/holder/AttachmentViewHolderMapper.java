/*
 * Picks the view holder class that renders a chat message. A static table maps attachment classes
 * to holder classes, and it also keeps the set of distinct holders. Both are filled once by
 * `register` calls in the static block. `getViewHolderClass` handles a few cases directly: quote
 * messages, transfer-to-corp notifications and several message types. For everything else it looks
 * up the attachment's class. If that class has no entry, it walks up through the class's
 * superclasses and `MsgAttachment` interfaces until it finds one, and falls back to
 * `EmptyViewHolder`. `getViewTypeCount` is derived from the same registered set.
 */
package app.chat.holder;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.InquiryFormAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MiniAppCardAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.notification.TextNotification;
import com.qiyukf.desk.protocol.notification.CardMessage;
import com.qiyukf.desk.protocol.notification.CategoryNotification;
import com.qiyukf.desk.protocol.notification.ContentNotification;
import com.qiyukf.desk.protocol.notification.FormFieldNotification;
import com.qiyukf.desk.protocol.notification.GoodsOrderCardNotification;
import com.qiyukf.desk.protocol.notification.MergeMessageNotification;
import com.qiyukf.desk.protocol.notification.NotificationText;
import com.qiyukf.desk.protocol.notification.QaMessage;
import com.qiyukf.desk.protocol.notification.QuoteMessageNotification;
import com.qiyukf.desk.protocol.notification.QuoteNotification;
import com.qiyukf.desk.protocol.notification.SatisfactionNotification;
import com.qiyukf.desk.protocol.notification.SessionCloseNotification2;
import com.qiyukf.desk.protocol.notification.SessionContentNotification;
import com.qiyukf.desk.protocol.notification.SessionMessageNotification;
import com.qiyukf.desk.protocol.notification.SessionStatusHintNotification;
import com.qiyukf.desk.protocol.notification.SessionStatusNotification;
import com.qiyukf.desk.protocol.notification.TaskCardNotification;
import com.qiyukf.desk.protocol.notification.TransferCorpNotification;
import com.qiyukf.desk.protocol.notification.TransferNotification;
import com.qiyukf.desk.protocol.notification.TransferResultNotification;
import com.qiyukf.desk.protocol.notification.TransferSubCorpNotification;
import com.qiyukf.desk.protocol.notification.SessionClosedNotification;
import com.qiyukf.desk.protocol.notification.WelcomeNotification;
import com.qiyukf.desk.protocol.notification.WorksheetInviteNotification;
import com.qiyukf.desk.protocol.notification.WorksheetNotification;
import com.qiyukf.desk.ui.chat.viewholder.A2uiCardViewHolder;
import com.qiyukf.desk.ui.chat.viewholder.AudioMessageViewHolder;
import com.qiyukf.desk.ui.chat.viewholder.ContentMessageViewHolder;
import com.qiyukf.desk.ui.chat.viewholder.EvaluatorInviteViewHolder;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import com.qiyukf.desk.ui.chat.viewholder.MsgViewHolderCardMessage;
import com.qiyukf.desk.ui.chat.viewholder.QuoteViewHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.NullAttachment;

import app.chat.QuoteMessageHelper;

import app.chat.attachment.ActionListCardHolder;
import app.chat.attachment.ActionListHolder;
import app.chat.attachment.ActivePageCardHolder;
import app.chat.attachment.BotCardHolder;
import app.chat.attachment.BotFormHolder;
import app.chat.attachment.CardLayoutHolder;
import app.chat.attachment.DetailViewHolder;
import app.chat.attachment.MixAttachmentHolder;
import app.chat.attachment.OrderGoodsHolder;
import app.chat.attachment.OrderInfoHolder;
import app.chat.attachment.OrderLogisticHolder;
import app.chat.attachment.QuestionListHolder;
import app.chat.attachment.StateHolder;
import app.chat.attachment.SummaryTextHolder;

import app.template.ActionListCard;
import app.template.ActivePageCard;
import app.template.BotFormCard;
import app.template.CardLayoutCard;
import app.template.DetailViewCard;
import app.template.GoodsAttachment;
import app.template.MixReplyCard;
import app.template.OrderDetailCard;
import app.template.OrderLogisticCard;
import app.template.OrderStatusCard;
import app.template.RefundDetailCard;
import app.template.StaticUnionCard;
import app.template.SummaryAttachment;

import com.qiyukf.desk.protocol.bot.request.BotCardRequest;
import com.qiyukf.desk.protocol.bot.request.BotFormRequest;
import com.qiyukf.desk.protocol.bot.request.MixReplyRequest;
import com.qiyukf.desk.protocol.bot.request.TextRequest;

public class AttachmentViewHolderMapper {

    /**
     * The key is an exact runtime class. A later `register` call for the same key replaces the
     * earlier holder. Many keys share one holder; for example, ten attachment classes map to this
     * package's `TextMessageViewHolder`.
     */
    private static HashMap<Class<? extends MsgAttachment>, Class<? extends MessageViewHolder>> holderByAttachmentClass = new HashMap<>();
    /**
     * A holder registered for several attachment classes collapses to one element here. So the
     * size counts holder types, not registrations.
     */
    private static Set<Class<? extends MessageViewHolder>> holderClasses = new HashSet<>();

    static {
        // No attachment class is registered twice below, so the order of these calls does not
        // change the table. An attachment class with its own entry is used before any entry for
        // its parent.
        register(ImageAttachment.class, ImageMessageViewHolder.class);
        register(AudioAttachment.class, AudioMessageViewHolder.class);
        register(VideoAttachment.class, VideoMessageViewHolder.class);
        // Any attachment class with no entry of its own that extends `NotificationAttachment`
        // resolves to this holder through the superclass walk in `getViewHolderClass`.
        register(NotificationAttachment.class, TextMessageViewHolder.class);
        register(NullAttachment.class, TipMessageViewHolder.class);
        register(TransferNotification.class, ChannelTipViewHolder.class);
        register(SessionStatusNotification.class, TextMessageViewHolder.class);
        register(SessionMessageNotification.class, TextMessageViewHolder.class);
        register(WelcomeNotification.class, WelcomeMessageViewHolder.class);
        register(SessionCloseNotification2.class, TextMessageViewHolder.class);
        register(CategoryNotification.class, TextMessageViewHolder.class);
        register(SessionStatusHintNotification.class, TextMessageViewHolder.class);
        register(SessionClosedNotification.class, TextMessageViewHolder.class);
        register(QaMessage.class, EvaluationViewHolder.class);
        register(NotificationText.class, NotificationTextViewHolder.class);
        register(TextNotification.class, TextNotificationViewHolder.class);
        register(SessionContentNotification.class, ContentNotificationViewHolder.class);
        register(GoodsOrderCardNotification.class, OrderCardViewHolder.class);
        register(CardMessage.class, MsgViewHolderCardMessage.class);
        register(TaskCardNotification.class, A2uiCardViewHolder.class);
        register(FileAttachment.class, FileMessageViewHolder.class);
        register(ContentNotification.class, ContentMessageViewHolder.class);
        register(TransferResultNotification.class, TextMessageViewHolder.class);
        register(MiniAppCardAttachment.class, MiniAppCardViewHolder.class);
        register(SatisfactionNotification.class, EvaluatorInviteViewHolder.class);
        register(WorksheetInviteNotification.class, InviteWorkSheetViewHolder.class);
        register(WorksheetNotification.class, WorkSheetViewHolder.class);
        register(TransferSubCorpNotification.class, TextMessageViewHolder.class);
        register(InquiryFormAttachment.class, InquiryFormViewHolder.class);
        register(FormFieldNotification.class, FormMessageViewHolder.class);
        register(QuoteNotification.class, QuoteViewHolder.class);
        register(MergeMessageNotification.class, MergeMessageViewHolder.class);

        // Template card and bot request classes follow. `SummaryTextHolder` is shared by four of
        // them and is added to `holderClasses` only once.
        register(ActionListCard.class, ActionListCardHolder.class);
        register(ActivePageCard.class, ActivePageCardHolder.class);
        register(OrderLogisticCard.class, OrderLogisticHolder.class);
        register(OrderDetailCard.class, OrderInfoHolder.class);
        register(GoodsAttachment.class, OrderGoodsHolder.class);
        register(RefundDetailCard.class, StateHolder.class);
        register(OrderStatusCard.class, ActionListHolder.class);
        register(SummaryAttachment.class, SummaryTextHolder.class);
        register(BotFormCard.class, SummaryTextHolder.class);
        register(StaticUnionCard.class, MixAttachmentHolder.class);
        register(CardLayoutCard.class, CardLayoutHolder.class);
        register(DetailViewCard.class, DetailViewHolder.class);
        register(MixReplyCard.class, QuestionListHolder.class);
        register(BotCardRequest.class, BotCardHolder.class);
        register(TextRequest.class, SummaryTextHolder.class);
        register(BotFormRequest.class, BotFormHolder.class);
        register(MixReplyRequest.class, SummaryTextHolder.class);
    }

    /**
     * The checks run in a fixed order and the first match wins: quote, then transfer-to-corp, then
     * message type, then the attachment table. So a text-type message is always given the SDK text
     * holder, even if its attachment class is registered.
     */
    public static Class<? extends MessageViewHolder> getViewHolderClass(IMMessage message) {
        // Quote detection comes first, so a quoted message is rendered as a quote whatever its
        // type or attachment.
        if (message.getAttachment() instanceof QuoteMessageNotification
                || QuoteMessageHelper.INSTANCE.isQuoteMessage(message)) {
            return QuoteMessageViewHolder.class;
        }

        // `TransferCorpNotification` is not in the table and is resolved only here. With status 1,
        // the message object itself is changed: its direction becomes Out and its content becomes
        // a fixed Chinese notice. Anything else reading that message afterwards sees these values.
        // That case uses the SDK-package text holder; any other status uses this package's
        // centered `TextMessageViewHolder`.
        if (message.getAttachment() instanceof TransferCorpNotification) {
            if (((TransferCorpNotification) message.getAttachment()).getTransferStatus() == 1) {
                message.setDirect(MsgDirectionEnum.Out);
                message.setContent("客服邀请访客与子企业沟通");
                return com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder.class;
            } else {
                return TextMessageViewHolder.class;
            }
        }

        // Type checks run before the attachment lookup. Six system or event types share this
        // package's `TextMessageViewHolder`, which builds their text from the message type.
        // `rgWorksheet` goes to `WorkSheetViewHolder` without consulting the attachment.
        if (message.getMsgType() == MsgTypeEnum.text) {
            return com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder.class;

        } else if (message.getMsgType() == MsgTypeEnum.notification
                || message.getMsgType() == MsgTypeEnum.tips
                || message.getMsgType() == MsgTypeEnum.staffTransfer
                || message.getMsgType() == MsgTypeEnum.userJoinEvaluate
                || message.getMsgType() == MsgTypeEnum.staffInvitedEvaluate
                || message.getMsgType() == MsgTypeEnum.userAdvanceToLine) {
            return TextMessageViewHolder.class;

        } else if (message.getMsgType() == MsgTypeEnum.rgWorksheet) {
            return WorkSheetViewHolder.class;
        }

        // A null attachment leaves `attachClass` null, so the loop is skipped and the result is
        // `EmptyViewHolder`.
        Class<? extends MsgAttachment> attachClass = null;
        Class<? extends MessageViewHolder> clazz = null;
        if (message.getAttachment() != null) {
            attachClass = message.getAttachment().getClass();
        }
        // Example: an unregistered class X that extends `NotificationAttachment`. `get(X)` returns
        // null, and `findAttachmentSuperclass` returns `NotificationAttachment`. The next `get`
        // then yields `TextMessageViewHolder` and ends the loop. The walk ends on a hit or when no
        // `MsgAttachment` ancestor remains.
        while (clazz == null && attachClass != null) {
            clazz = holderByAttachmentClass.get(attachClass);
            if (clazz == null) {
                attachClass = findAttachmentSuperclass(attachClass);
            }
        }
        if (clazz == null) {
            // 开发者若增加了自定义的消息类型，需要修改此处
            clazz = EmptyViewHolder.class;
        }
        return clazz;
    }

    /**
     * The result is derived from `holderClasses`, so shared holders count once. A later `register`
     * call with a new holder class raises it.
     */
    public static int getViewTypeCount() {
        return holderClasses.size() + 2;
    }

    /**
     * This method is public, so other code can add or replace mappings after class initialization.
     * Replacing a key never removes the old holder from `holderClasses`, so that holder still
     * counts in `getViewTypeCount`.
     */
    public static void register(Class<? extends MsgAttachment> attachClass,
                                Class<? extends MessageViewHolder> holderClass) {
        holderByAttachmentClass.put(attachClass, holderClass);
        holderClasses.add(holderClass);
    }

    /**
     * 返回该类的父类（若为 MsgAttachment），否则返回第一个属于 MsgAttachment 的接口，都没有则返回 null
     */
    private static Class<? extends MsgAttachment> findAttachmentSuperclass(
            Class<? extends MsgAttachment> clazz) {
        // The superclass is preferred over interfaces. `getSuperclass` returns null for interfaces
        // and for `Object`, and a superclass outside the `MsgAttachment` hierarchy is passed over.
        Class<?> superClass = clazz.getSuperclass();
        if (superClass != null && MsgAttachment.class.isAssignableFrom(superClass)) {
            return (Class<? extends MsgAttachment>) superClass;
        }
        // Only the directly declared interfaces are checked, in declaration order, and the first
        // one assignable to `MsgAttachment` is returned. The cast holds because of the
        // `isAssignableFrom` check.
        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> interfaceClass : interfaces) {
            if (MsgAttachment.class.isAssignableFrom(interfaceClass)) {
                return (Class<? extends MsgAttachment>) interfaceClass;
            }
        }
        // A null return ends the lookup loop in `getViewHolderClass`.
        return null;
    }

}

/*
 * Turns raw attachment JSON into typed command attachments. The constructor registers known
 * CommandAttachment subclasses under the ids from their ServiceCommand annotations. parse reads
 * "cmd" from the incoming JSON, creates the matching class, and lets it fill its own fields;
 * template types are then converted through AttachmentMessageFactory. The registry is filled once
 * when the shared instance is built and only read after that. Unknown ids and any parse failure
 * yield null instead of an exception.
 */
package com.qiyukf.desk.protocol;

import android.util.SparseArray;

import annotation.ServiceCommand;
import app.protocol.attachment.AttachmentMessageFactory;
import app.protocol.attachment.TemplateAttachment;
import app.protocol.attachment.TemplateRequest;
import app.protocol.message.ChatMessage;
import app.protocol.message.EvaluationInviteRequest;
import app.protocol.message.MessageEditMessage;
import app.protocol.message.MessageIdMessage;
import app.protocol.message.QuestionAnswerMessage;
import app.protocol.message.SessionGroupMessage;
import app.protocol.message.SessionRefreshNotification;
import app.protocol.message.SessionStatusMessage;
import app.protocol.message.TransferResultMessage;
import app.protocol.message.UserSessionMessage;
import app.protocol.video.IllegalUidNotice;
import app.protocol.video.ModeChangeNotification;
import app.protocol.video.VideoCallInvitation;
import app.protocol.video.VideoCallNotification;
import app.protocol.video.VideoRoomInfo;
import app.protocol.video.VideoRoomMode;
import app.protocol.video.VideoRoomResponse;
import app.protocol.video.VideoRoomStatus;
import app.protocol.video.VideoSessionStatus;
import app.protocol.video.VideoSessionType;
import app.protocol.video.VideoSupportNotice;
import app.protocol.video.VideoUserInfo;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.InquiryFormAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MiniAppCardAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.SplitMessageAttachment;
import com.qiyukf.desk.protocol.notification.AnnouncementNotification;
import com.qiyukf.desk.protocol.notification.AppCredentialNotification;
import com.qiyukf.desk.protocol.notification.AuditNotification;
import com.qiyukf.desk.protocol.notification.CardMessage;
import com.qiyukf.desk.protocol.notification.CategoryNotification;
import com.qiyukf.desk.protocol.notification.TextNotification;
import com.qiyukf.desk.protocol.notification.ContentNotification;
import com.qiyukf.desk.protocol.notification.EvaluationInviteNotification;
import com.qiyukf.desk.protocol.notification.FormFieldNotification;
import com.qiyukf.desk.protocol.notification.GoodsOrderCardNotification;
import com.qiyukf.desk.protocol.notification.GroupListNotification;
import com.qiyukf.desk.protocol.notification.LoginCookieNotification;
import com.qiyukf.desk.protocol.notification.SessionCookieNotification;
import com.qiyukf.desk.protocol.notification.MergeMessageNotification;
import com.qiyukf.desk.protocol.notification.MessageStatusNotification;
import com.qiyukf.desk.protocol.notification.MsgTextNotification;
import com.qiyukf.desk.protocol.notification.QaMessage;
import com.qiyukf.desk.protocol.notification.QueueCountNotification;
import com.qiyukf.desk.protocol.notification.QueueStatusNotification;
import com.qiyukf.desk.protocol.notification.QuoteMessageNotification;
import com.qiyukf.desk.protocol.notification.QuoteNotification;
import com.qiyukf.desk.protocol.notification.RateConfigNotification;
import com.qiyukf.desk.protocol.notification.SatisfactionNotification;
import com.qiyukf.desk.protocol.notification.SatisfactionRateNotification;
import com.qiyukf.desk.protocol.notification.ServiceNotification;
import com.qiyukf.desk.protocol.notification.SessionCloseNotification;
import com.qiyukf.desk.protocol.notification.SessionCloseNotification2;
import com.qiyukf.desk.protocol.notification.SessionClosedNotification;
import com.qiyukf.desk.protocol.notification.SessionContentNotification;
import com.qiyukf.desk.protocol.notification.SessionHistoryNotification;
import com.qiyukf.desk.protocol.notification.SessionIdNotification;
import com.qiyukf.desk.protocol.notification.SessionIdNotification2;
import com.qiyukf.desk.protocol.notification.SessionMessageNotification;
import com.qiyukf.desk.protocol.notification.SessionNumberNotification;
import com.qiyukf.desk.protocol.notification.SessionRemindNotification;
import com.qiyukf.desk.protocol.notification.SessionStartNotification;
import com.qiyukf.desk.protocol.notification.SessionStatusHintNotification;
import com.qiyukf.desk.protocol.notification.SessionStatusNotification;
import com.qiyukf.desk.protocol.notification.SessionSwitchNotification;
import com.qiyukf.desk.protocol.notification.StaffChangeNotification;
import com.qiyukf.desk.protocol.notification.StatusNotification;
import com.qiyukf.desk.protocol.notification.SystemNotification;
import com.qiyukf.desk.protocol.notification.TaskCardNotification;
import com.qiyukf.desk.protocol.notification.TransferCorpNotification;
import com.qiyukf.desk.protocol.notification.TransferNotification;
import com.qiyukf.desk.protocol.notification.TransferResultNotification;
import com.qiyukf.desk.protocol.notification.TransferSessionNotification;
import com.qiyukf.desk.protocol.notification.TransferStaffNotification;
import com.qiyukf.desk.protocol.notification.TransferSubCorpNotification;
import com.qiyukf.desk.protocol.notification.TypedMessageNotification;
import com.qiyukf.desk.protocol.notification.WelcomeNotification;
import com.qiyukf.desk.protocol.notification.WithdrawalNotification;
import com.qiyukf.desk.protocol.notification.WorksheetInviteNotification;
import com.qiyukf.desk.protocol.notification.WorksheetNotification;

import org.json.JSONObject;

import com.qiyukf.common.util.JsonUtils;

/**
 * @Description: 对 CommandAttachment 子类的解析工具
 */
public class ProtocolAttachmentParser implements MsgAttachmentParser {

    /**
     * getInstance creates this lazily; the private constructor means no other instance is made in
     * this class.
     */
    private static ProtocolAttachmentParser instance;

    /**
     * Maps command id to attachment class; SparseArray keys are plain ints, matching the
     * annotation's int id.
     */
    private final SparseArray<Class<? extends CommandAttachment>> classes = new SparseArray<Class<? extends CommandAttachment>>();

    /**
     * Registration runs here, so the table is complete before parse can be called.
     */
    private ProtocolAttachmentParser() {
        registerAll();
    }

    /**
     * Classes lacking a ServiceCommand annotation are skipped silently, so parse can never produce
     * them.
     */
    private void registerClass(Class<? extends CommandAttachment> cls) {
        ServiceCommand serviceCommand = cls.getAnnotation(ServiceCommand.class);
        if (serviceCommand != null) {
            // SparseArray.put replaces any class already stored under the same id, so for a shared
            // id the class registered later in registerAll wins.
            classes.put(serviceCommand.value(), cls);
        }
    }

    /**
     * A new command type has to be added to this list; otherwise messages carrying its id parse to
     * null. The order of the list matters only when ids collide.
     */
    private void registerAll() {
        registerClass(TransferNotification.class);
        registerClass(QuoteNotification.class);
        registerClass(SessionIdNotification2.class);
        registerClass(SessionStatusNotification.class);
        registerClass(SessionStatusHintNotification.class);
        registerClass(StaffChangeNotification.class);
        registerClass(UserSessionMessage.class);
        registerClass(QueueCountNotification.class);
        registerClass(WelcomeNotification.class);
        registerClass(CategoryNotification.class);
        registerClass(SessionMessageNotification.class);
        registerClass(ChatMessage.class);
        registerClass(SessionCloseNotification2.class);
        registerClass(QaMessage.class);
        registerClass(QuestionAnswerMessage.class);
        registerClass(MessageIdMessage.class);
        registerClass(WithdrawalNotification.class);
        registerClass(QueueStatusNotification.class);
        registerClass(SessionRemindNotification.class);
        registerClass(SessionContentNotification.class);
        registerClass(TextNotification.class);
        registerClass(GoodsOrderCardNotification.class);
        registerClass(CardMessage.class);
        registerClass(TaskCardNotification.class);
        registerClass(MergeMessageNotification.class);
        registerClass(MessageEditMessage.class);
        registerClass(MsgTextNotification.class);
        registerClass(TypedMessageNotification.class);
        registerClass(AnnouncementNotification.class);
        registerClass(GroupListNotification.class);
        registerClass(RateConfigNotification.class);
        registerClass(ContentNotification.class);
        registerClass(TransferResultNotification.class);
        registerClass(AuditNotification.class);
        registerClass(MessageStatusNotification.class);
        registerClass(SessionGroupMessage.class);
        registerClass(TransferStaffNotification.class);
        registerClass(TransferResultMessage.class);
        registerClass(TransferSessionNotification.class);
        registerClass(TransferSubCorpNotification.class);
        registerClass(TransferCorpNotification.class);
        registerClass(WorksheetNotification.class);
        registerClass(WorksheetInviteNotification.class);
        registerClass(SystemNotification.class);
        registerClass(SessionRefreshNotification.class);
        // Attachment types from outside this protocol package are registered the same way; the
        // parameter type requires each to extend CommandAttachment.
        registerClass(MiniAppCardAttachment.class);
        registerClass(StatusNotification.class);
        registerClass(SatisfactionNotification.class);
        registerClass(EvaluationInviteRequest.class);
        registerClass(EvaluationInviteNotification.class);
        registerClass(SatisfactionRateNotification.class);
        registerClass(ServiceNotification.class);
        registerClass(SessionStatusMessage.class);
        registerClass(SessionSwitchNotification.class);
        registerClass(SessionStartNotification.class);
        registerClass(SessionCloseNotification.class);
        registerClass(SessionNumberNotification.class);
        registerClass(LoginCookieNotification.class);
        registerClass(QuoteMessageNotification.class);
        registerClass(SessionCookieNotification.class);
        registerClass(SessionIdNotification.class);
        registerClass(AppCredentialNotification.class);
        registerClass(InquiryFormAttachment.class);
        registerClass(SplitMessageAttachment.class);
        registerClass(FormFieldNotification.class);
        // Both template types are registered so that parse can reach its conversion branches for
        // them.
        registerClass(TemplateAttachment.class);
        registerClass(TemplateRequest.class);
        // Video-call types are looked up the same way and each needs an id distinct from every
        // other registered class to stay reachable.
        registerClass(VideoSessionStatus.class);
        registerClass(VideoSupportNotice.class);
        registerClass(IllegalUidNotice.class);
        registerClass(VideoCallNotification.class);
        registerClass(VideoCallInvitation.class);
        registerClass(VideoRoomMode.class);
        registerClass(VideoSessionType.class);
        registerClass(ModeChangeNotification.class);
        registerClass(VideoUserInfo.class);
        registerClass(VideoRoomInfo.class);
        registerClass(VideoRoomResponse.class);
        registerClass(VideoRoomStatus.class);
        // 这两类有处理代码(SessionManager 的 18、500)，也要登记
        registerClass(SessionClosedNotification.class);
        registerClass(SessionHistoryNotification.class);
    }

    /**
     * The parser and its registry are built on the first call, and the same object is returned
     * afterwards.
     */
    public static ProtocolAttachmentParser getInstance() {
        if (instance == null) {
            instance = new ProtocolAttachmentParser();
        }
        return instance;
    }

    @Override
    public AbstractAttachment parse(String json) {
        try {
            // The string is parsed inside the try, so unreadable input ends in the catch below.
            JSONObject jsonObject = JsonUtils.parseJson(json);
            // The command id picks the class; it is read from the same key that
            // CommandAttachment.toJson writes.
            int cmd = JsonUtils.getInt(jsonObject, "cmd");
            // An unregistered id makes SparseArray.get return null, and the method then falls
            // through to return null.
            Class<? extends CommandAttachment> cls = classes.get(cmd);
            if (cls != null) {
                // Each registered class needs an accessible no-argument constructor; otherwise
                // newInstance throws and parse returns null.
                CommandAttachment attachment = cls.newInstance();
                // fromJson fills the aliased fields through JsonBinder and then runs the
                // subclass's afterParse hook.
                attachment.fromJson(jsonObject);
                // A TemplateAttachment is not returned as parsed; the factory's result takes its
                // place, so callers receive that object instead.
                if (attachment instanceof TemplateAttachment) {
                    return AttachmentMessageFactory.getInstance().createFromAttachment((TemplateAttachment) attachment);
                }
                // A TemplateRequest is likewise swapped for what the factory builds from it. The
                // TemplateAttachment check runs first, so an object that were both would take that
                // earlier path.
                if (attachment instanceof TemplateRequest) {
                    return AttachmentMessageFactory.getInstance().createFromTemplate((TemplateRequest) attachment);
                }
                // Every other command comes back exactly as fromJson left it.
                return attachment;
            }
        } catch (Exception e) {
            // Exceptions are only logged, so callers see a malformed payload as a null result.
            e.printStackTrace();
        }

        // This is reached for unknown ids and after any caught exception.
        return null;
    }
}

package com.qiyukf.desk.nimlib.session;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.constant.ITalkService;
import com.qiyukf.desk.nimlib.biz.request.talk.SendMessageTask;
import com.qiyukf.desk.nimlib.biz.request.talk.TalkRequest;
import com.qiyukf.desk.nimlib.biz.request.ysf.YsfTalkRequest;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.net.http.upload.NosManager;
import com.qiyukf.desk.nimlib.net.http.upload.UploadCallback;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.utils.string.MD5;

import app.event.CallDispatcher;
import app.model3.ChatSession;
import app.session.SessionManager2;

/**
 * 发送消息：入库(发送中)，有待上传的文件先上传，再以 talk 请求发出；结果由 TalkResponseHandler 写回
 */
public class MessageSender {

    public static void sendMessage(final KefuMessage message, boolean resend, final Transaction transaction) {
        ChatSession session = SessionManager2.getSessionManager().getSession(message.getSessionId());
        if (session != null) {
            message.attachUnicornSession(session);
            if (TextUtils.isEmpty(message.getNimId()) && session.getVisitor() != null) {
                message.setNimId(session.getVisitor().getNimId());
            }
        }
        message.setStatus(MsgStatusEnum.sending);
        if (resend && message.getMessageId() > 0) {
            MessageDao.updateMessageWithStatus(message, MsgStatusEnum.fail);
        } else {
            MessageDao.saveMessageWithStatus(message, MsgStatusEnum.fail);
        }
        NotificationCenter.notifyRecentContact(MessageConverter.createFailedRecentContact(message));
        SessionTracker.getInstance().addPending(message.getUuid());

        if (message.getAttachment() instanceof FileAttachment) {
            final FileAttachment file = (FileAttachment) message.getAttachment();
            if (TextUtils.isEmpty(file.getUrl()) && !TextUtils.isEmpty(file.getPath())) {
                upload(message, file, transaction);
                return;
            }
        }
        send(message, transaction);
    }

    private static void upload(final KefuMessage message, final FileAttachment file, final Transaction transaction) {
        if (TextUtils.isEmpty(file.getMd5())) {
            file.setMd5(MD5.getStreamMD5(file.getPath()));
        }
        message.setAttachStatus(AttachStatusEnum.transferring);
        NosManager.getInstance().upload(file.getPath(), file.getMd5(), message, new UploadCallback<Object>() {
            @Override
            public void onSuccess(Object param, String url) {
                file.setUrl(url);
                message.setAttachStatus(AttachStatusEnum.transferred);
                MessageDao.updateChangedFields(message);
                send(message, transaction);
            }

            @Override
            public void onProgress(Object param, long uploaded, long total) {
                NotificationCenter.notifyAttachmentProgress(message.getUuid(), uploaded, total);
            }

            @Override
            public void onFailure(Object param, int code, String response) {
                fail(message, transaction, code);
            }

            @Override
            public void onCanceled(Object param) {
                fail(message, transaction, 400);
            }
        });
    }

    private static void fail(KefuMessage message, Transaction transaction, int code) {
        message.setAttachStatus(AttachStatusEnum.fail);
        message.setStatus(MsgStatusEnum.fail);
        MessageDao.updateChangedFields(message);
        SessionTracker.getInstance().removePending(message.getUuid());
        NotificationCenter.notifyMsgStatus(message);
        if (transaction != null) {
            transaction.setResult(code);
            CallDispatcher.reply(transaction);
        }
    }

    private static void send(KefuMessage message, Transaction transaction) {
        Property msg = new Property();
        msg.put(ITalkService.Tag.ReceiverType, message.getSessionType().getValue());
        msg.put(ITalkService.Tag.ReceiverAccount, message.getNimId());
        msg.put(ITalkService.Tag.time, message.getTime());
        msg.put(ITalkService.Tag.type, message.getMsgTypeInner());
        msg.put(ITalkService.Tag.body, message.getContent());
        if (message.getAttachment() != null) {
            msg.put(ITalkService.Tag.attach, message.getAttachment().toJson(true));
        }
        msg.put(ITalkService.Tag.msgid_client, message.getUuid());
        // 15: the extension JSON, read back by MessageProcessor.parseMessage
        msg.put(15, message.getExt());

        TalkRequest request = message.getSessionType() == SessionTypeEnum.Ysf ? new YsfTalkRequest() : new TalkRequest();
        request.setMsg(msg);
        request.setAttachment(transaction);
        UICore.sharedInstance().addSendTask(new SendMessageTask(request, RetryPolicy.MESSAGE));
    }
}

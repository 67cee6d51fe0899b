package com.qiyukf.desk.nimlib.session;

import android.text.TextUtils;

import com.qiyukf.common.config.AddressProvider;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.protocol.notification.SessionNotification;
import com.qiyukf.desk.protocol.notification.WelcomeNotification;
import com.qiyukf.rpccommon.http.download.DownloadTaskListener;
import com.qiyukf.rpccommon.http.download.DownloadRegistry;
import com.qiyukf.rpccommon.http.download.DownloadTask;
import com.qiyukf.rpccommon.http.util.NosUrlUtil;

import app.crypto.TextUtil;
import app.event.CallDispatcher;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import app.notification.MessageNotifier;
import app.persist.PersistableSparseArray;

import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.logmodule.Logger;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.SDKState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class MessageProcessor {

    private static boolean isUuidInvalid(PersistableSparseArray b) {
        String uuid = b.getString(11);
        return TextUtils.isEmpty(uuid) || MessageDao.queryMessageIdByUuid(uuid) == 0L;
    }

    private static boolean countsAsUnread(KefuMessage message) {
        if (message.getDirect() == MsgDirectionEnum.Out) {
            return false;
        } else if (message.getAttachment() != null) {
            return message.getAttachment().countToUnread();
        } else {
            return message.getMsgType() == MsgTypeEnum.notification ? false : true;
        }
    }

    private static void resolveDirection(KefuMessage message, int fromClientType) {
        JSONObject normalizedObject = JsonUtils.parse(message.getExt());
        int from_user = 10001;
        if (normalizedObject != null && normalizedObject.has("fromUser")) {
            from_user = JsonUtils.getInt(JsonUtils.parse(message.getExt()), "fromUser");
        }

        MsgDirectionEnum direction;
        if (from_user == 1) {
            direction = MsgDirectionEnum.In;
        } else if (!(message.getAttachment() instanceof WelcomeNotification) && from_user != 0) {
            boolean sentByUser = SDKCache.getAccount().equals(message.getFromAccount());
            if (SDKCache.getAccount().equals(message.getFromAccount()) && SDKCache.getAccount().equals(message.getNimId())) {
                sentByUser = (1 == fromClientType || 2 == fromClientType || 8 == fromClientType);
            }

            direction = sentByUser ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        } else {
            direction = MsgDirectionEnum.Out;
        }

        message.setDirect(direction);
    }

    public static DownloadTask downloadAttachment(KefuMessage message, boolean loadThumb, Transaction callback) {
        FileAttachment attach = (FileAttachment) message.getAttachment();
        if (TextUtils.isEmpty(attach.getUrl())) {
            notifyDownloadStatus(callback, 414);
            return null;
        } else {
            String path = attach.getPathForSave();
            String url = NosUrlUtil.replaceHost(attach.getUrl(), AddressProvider.getNosAddress());

            if (loadThumb) {
                if (message.getMsgType() == MsgTypeEnum.image) {
                    path = attach.getThumbPathForSave();
                    ImageAttachment imageAttach = (ImageAttachment) attach;
                    url = NosUrlUtil.getThumbUrl(url, imageAttach.getHeight(), imageAttach.getWidth());
                } else if (message.getMsgType() == MsgTypeEnum.video) {
                    path = attach.getThumbPathForSave();
                    url = NosUrlUtil.appendVframeParam(url);
                }
            }

            if ((new File(path)).exists()) {
                if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                    notifyDownloadStatus(callback, 414);
                } else {
                    updateAttachStatus(message, AttachStatusEnum.transferred);
                    notifyDownloadStatus(callback, 200);

                }
                return null;
            } else {
                updateAttachStatus(message, AttachStatusEnum.transferring);
                DownloadTaskListener listener = new DownloadTaskListener() {
                    private long size;

                    {
                        size = attach.getSize();
                    }

                    @Override
                    public void onTotalSize(DownloadTask task, long size) {
                        this.size = size;
                    }

                    @Override
                    public void onProgress(DownloadTask task, long cumulative) {
                        NotificationCenter.notifyAttachmentProgress(message.getUuid(), cumulative, this.size);
                    }

                    @Override
                    public void onSuccess(DownloadTask task) {
                        MessageProcessor.updateAttachStatus(message, AttachStatusEnum.transferred);
                        MessageProcessor.notifyDownloadStatus(callback, 200);
                    }

                    @Override
                    public void onStart(DownloadTask task) {
                    }

                    @Override
                    public void onFail(DownloadTask task, String errorMsg) {
                        MessageProcessor.updateAttachStatus(message, AttachStatusEnum.fail);
                        MessageProcessor.notifyDownloadStatus(callback, 500);
                    }

                    @Override
                    public void onCancel(DownloadTask task) {
                        MessageProcessor.updateAttachStatus(message, AttachStatusEnum.fail);
                    }
                };
                DownloadTask downloader = new DownloadTask(url, path, listener);
                DownloadRegistry.getInstance().addTask(downloader);
                return downloader;
            }
        }

    }

    public static void preloadAttachments(ArrayList<KefuMessage> messages) {
        Iterator iterator = messages.iterator();

        while (true) {
            KefuMessage message;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                message = (KefuMessage) iterator.next();
            } while (!SDKCache.getOptions().preloadAttach);


            if (message.getMsgType() == MsgTypeEnum.custom) {
                continue;
            }
            if (message.getAttachment() != null && message.getAttachment().getClass().getSuperclass().equals(FileAttachment.class)) {
                downloadAttachment(message, true, null);
            }
        }
    }

    private static void fillFromAccount(PersistableSparseArray b) {
        String from_account = b.getString(2);
        if (TextUtils.isEmpty(from_account) || TextUtils.equals(from_account, "-1")) {
            JSONObject extension = JsonUtils.parse(b.getString(15));
            String fromAccount = JsonUtils.getString(extension, "fromAccount");
            if (!TextUtils.isEmpty(fromAccount)) {
                b.putString(2, fromAccount);
            }
        }

    }

    public static RecentContactImpl receiveMessages(ArrayList<KefuMessage> messages, String source) {
        int last_index = messages.size() - 1;
        KefuMessage last_message = messages.get(last_index);
        int unread_num = 0;

        // 判断，该会话是否会来自于当前会话页界面，若不是，才进行未读数的增加
        boolean is_current_open = AppStatusHelper.isForeground() && SDKState.getChattingSession() == last_message.getSessionId();

        // 预加载文件
        MessageProcessor.preloadAttachments(messages);

        Iterator iterator = messages.iterator();

        while (iterator.hasNext()) {
            KefuMessage message = (KefuMessage) iterator.next();
            // 前端会话未打开才进行累加未读数
            if (!is_current_open && countsAsUnread(message)) {
                unread_num++;
            }
        }

        // 打印日志
        Logger.info("MessageReceiver", "receive messages: count=" + messages.size() + ", chatting=" + is_current_open + ", unread=" + unread_num);
        NotificationCenter.notifyReceiveMessage(messages);
        RecentContactImpl session = MessageProcessor.buildRecentSession(last_message, unread_num);
        if (unread_num > 0) {

            MessageNotifier.notifyMessage(session, source);
        }

        return session;
    }

    private static void updateAttachStatus(KefuMessage message, AttachStatusEnum status) {
        message.setAttachStatus(status);
        if (status == AttachStatusEnum.transferring) {
            SessionTracker.getInstance().addActive(message.getUuid());
        } else {
            SessionTracker.getInstance().removeActive(message.getUuid());
            MessageDao.updateAttachStatus(message.getMessageId(), status.getValue());
        }

        NotificationCenter.notifyMsgStatus(message);
    }

    private static KefuMessage assignUuid(KefuMessage message, boolean z) {
        if (z && message.getAttachment() instanceof SessionNotification) {
            String uuid = MessageConverter.getAttachmentKey(message);
            if (MessageDao.queryMessageIdByUuid(uuid) != 0L) {
                return null;
            } else {
                message.setUuid(uuid);
                return message;
            }
        } else {
            if (TextUtils.isEmpty(message.getUuid())) {
                message.setUuid(TextUtil.randomUuid());
            }

            return message;
        }
    }

    private static void notifyDownloadStatus(Transaction callback, int code) {
        if (callback != null) {
            callback.setResult(code);
            CallDispatcher.reply(callback);
        }

    }

    private static RecentContactImpl buildRecentSession(KefuMessage message, int unread) {
        return MessageConverter.createRecentContactWithUnread(message, unread);
    }

    public static String resolveSessionAccount(PersistableSparseArray b) {
        int sessionType = b.getInt(0);
        String fromAccount = b.getString(2);
        String nimId = b.getString(1);
        if (sessionType != 0 && sessionType != 2) {
            return nimId;
        } else {
            return fromAccount.equals(SDKCache.getAccount()) ? nimId : fromAccount;
        }
    }

    public static KefuMessage parseMessage(PersistableSparseArray b) {
        return parseMessageChecked(b, true);
    }

    public static KefuMessage parseMessageChecked(PersistableSparseArray b, boolean dedupe) {
        if (dedupe && !isUuidInvalid(b)) {
            return null;
        } else {
            fillFromAccount(b);
            String fromAccount = b.getString(2);
            int rawSessionType = b.getInt(0);
            String sessionKey = resolveSessionAccount(b);
            int rawMsgType = b.getInt(8);
            KefuMessage message = new KefuMessage();
            message.setUuid(b.getString(11));
            message.setServerId(b.getLong(12));
            message.setFromAccount(fromAccount);
            message.setNimId(sessionKey);
            message.setTime(b.getLong(7));
            message.setSessionType(SessionTypeEnum.typeOfValue(rawSessionType));
            message.setMsgType(rawMsgType);
            message.setContent(b.getString(9));
            message.setAttachStr(b.getString(10));
            message.setExt(b.getString(15));
            message.setStatus(MsgStatusEnum.success);
            message.setAttachStatus(AttachStatusEnum.def);
            resolveDirection(message, b.getInt(4));
            if (message.applyAssistStaffInfo()) {
                message.setDirect(MsgDirectionEnum.Out);
            }

            return assignUuid(message, dedupe);
        }
    }

}

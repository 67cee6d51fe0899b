package com.qiyukf.desk.nimlib.sdk.msg;

import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * 消息收发、本地记录与自定义通知
 */
public interface MsgService {

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    AbortableFuture<FileAttachment> sendFile(FileAttachment attachment);

    void updateMessage(IMMessage message);

    void updateMessage(IMMessage message, boolean notify);

    InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify, boolean recent);

    InvocationFuture<Void> saveMessagesToLocal(List<IMMessage> messages);

    AbortableFuture downloadAttachment(IMMessage message, boolean thumb);

    InvocationFuture<IMMessage> queryMessage(String uuid);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                         boolean asc);

    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                           QueryDirectionEnum direction, boolean persist);

    InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor,
                                                           int limit);

    InvocationFuture queryRecentContacts();

    List<RecentContact> queryRecentContactsBlock();

    InvocationFuture<Void> replaceRecent(RecentContact recent);

    void replaceRecentList(List<RecentContact> recentContacts);

    void clearMsgDatabase(boolean clearRecent);

    void clearChattingHistory(long sessionId, String foreignId);

    void deleteRecentContact(RecentContact recent);

    void deleteRecentContact2(long sessionId, SessionTypeEnum type);

    AbortableFuture<String> transVoiceToText(String fileId, String filePath, long duration);

    void migrateMessages(String oldId, String newId, boolean isYsf);

    void setChattingAccount(long account, SessionTypeEnum type);

    void clearUnreadCount(long account, SessionTypeEnum type);

    void updateIMMessageStatus(IMMessage message, boolean notify);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);

    InvocationFuture<Void> sendImportantNotification(CustomNotification notification);
}

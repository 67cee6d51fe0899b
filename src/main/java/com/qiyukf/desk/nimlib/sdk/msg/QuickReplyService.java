package com.qiyukf.desk.nimlib.sdk.msg;

import com.qiyukf.desk.nimlib.sdk.InvocationFuture;

import java.util.List;

import app.model3.QuickReply;

/**
 * 本地缓存的快捷回复
 */
public interface QuickReplyService {

    void clearQuickReply();

    InvocationFuture<List<QuickReply>> queryCommonPhrasesByType(String search, long groupId);

    InvocationFuture<List<QuickReply>> queryQuickReply(String search, int limit);

    void saveQuickReplyList(List<QuickReply> quickReplies);
}

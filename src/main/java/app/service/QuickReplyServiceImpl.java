package app.service;

import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.msg.QuickReplyService;
import com.qiyukf.desk.nimlib.session.MessageDao;

import app.event.CallDispatcher;
import app.event.CurrentRequestHolder;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import app.model3.QuickReply;
import app.util2.ImageUrlUtil;

import java.util.List;

/**
 * Serves quick replies from local storage through MessageDao. The two queries run synchronously.
 * They give their result by marking the current transaction successful and replying through
 * CallDispatcher, so the returned future is always null. Saving first fills each reply's
 * simple-content field, then stores the whole list.
 */
public class QuickReplyServiceImpl extends CurrentRequestHolder implements QuickReplyService {

    @Override
    public void clearQuickReply() {
        MessageDao.clearQuickReplies();
    }

    @Override
    public InvocationFuture<List<QuickReply>> queryCommonPhrasesByType(String search, long groupId) {
        List<QuickReply> result = MessageDao.queryQuickReplies(search, groupId);
        Transaction downloadCallback = getCurrent();
        // The result must be set on the transaction before reply, because the caller receives it
        // only through that transaction.
        downloadCallback.setSuccess(result);
        CallDispatcher.reply(downloadCallback);
        return null;
    }

    @Override
    public InvocationFuture<List<QuickReply>> queryQuickReply(String search, int limit) {
        List<QuickReply> result = MessageDao.queryQuickRepliesLimit(search, limit);
        // The same delivery pattern as the grouped query, but the limit bounds the rows instead of
        // a group filter.
        Transaction downloadCallback = getCurrent();
        downloadCallback.setSuccess(result);
        CallDispatcher.reply(downloadCallback);
        return null;
    }

    @Override
    public void saveQuickReplyList(List<QuickReply> quickReplies) {
        for (QuickReply quickReply : quickReplies) {
            // Rich content gets its simple form from ImageUrlUtil.getUrl. Plain content is copied
            // unchanged. The list is changed in place before saving.
            if (quickReply.isContentRich()) {
                quickReply.setContentSimple(ImageUrlUtil.getUrl(quickReply.getContent()));
            } else {
                quickReply.setContentSimple(quickReply.getContent());
            }
        }
        MessageDao.saveQuickReplies(quickReplies);
    }
}

/*
 * Reassembles messages that arrive in chunks. Chunks are grouped by recipient and split id; once
 * the number collected equals the announced count, their contents are joined in index order,
 * Base64-decoded and parsed into an attachment. A message of type 1 is saved and reported as a
 * received message; otherwise only a command attachment is delivered, as a custom notification. A
 * single shared instance is reached through getInstance.
 */
package app.session;

import android.util.Base64;
import android.util.SparseArray;

import androidx.collection.LruCache;

import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.SplitMessageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.nimlib.session.MessageProcessor;
import com.qiyukf.desk.protocol.AbstractAttachment;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.ProtocolAttachmentParser;

import com.qiyukf.desk.nimlib.invocation.NotificationCenter;

import java.util.ArrayList;

public class SplitMessageAssembler {
    /**
     * Holds at most 5 incomplete groups; when a sixth arrives, the least recently used group is
     * evicted and its chunks are lost.
     */
    private LruCache<String , SparseArray<SplitMessageAttachment>> messageCache = new LruCache<>(5);

    public static SplitMessageAssembler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SplitMessageAssembler() {
    }

    private static class SingletonHolder {
        private static SplitMessageAssembler INSTANCE = new SplitMessageAssembler();
    }

    public void onSplitMessage(long time, String from, String to, SplitMessageAttachment splitMessageAttachment) {
        // Keying by recipient as well as split id keeps equal split ids sent to different
        // recipients apart.
        String key = to + "/" + splitMessageAttachment.getSplitId();
        SparseArray<SplitMessageAttachment> list = messageCache.get(key);
        if (list == null) {
            list = new SparseArray<>();
            messageCache.put(key, list);
        }
        // A repeated index overwrites the earlier chunk, so it does not count toward completion.
        list.put(splitMessageAttachment.getSplitIndex(), splitMessageAttachment);
        if (list.size() == splitMessageAttachment.getSplitCount()) {
            // The group is removed before parsing, so a parse that yields nothing still leaves no
            // partial state behind.
            messageCache.remove(key);
            StringBuilder builder = new StringBuilder();
            // Chunks are read by keys 0 up to count minus 1, which assumes split indexes start at
            // 0.
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getSplitContent());
            }
            String content = new String(Base64.decode(builder.toString(), Base64.DEFAULT));
            AbstractAttachment attachment = ProtocolAttachmentParser.getInstance().parse(content);
            // An unparseable payload is dropped without notifying anyone.
            if(attachment == null) return;
            if (splitMessageAttachment.getMsgType() == 1) {
                KefuMessage message = MessageBuilder.createCustomReceivedMessage(from, to, SessionTypeEnum.Ysf,
                        splitMessageAttachment.getMsgId(), attachment, time);
                if (message == null)
                    return;

                MessageDao.saveMessage(message);
                ArrayList<KefuMessage> messages = new ArrayList<>();
                messages.add(message);
                NotificationCenter.notifyRecentContact(MessageProcessor.receiveMessages(messages, ""));
            } else if (attachment instanceof CommandAttachment) {
                NotificationCenter.notifyCustomNotification(MessageBuilder
                        .createCustomReceivedNotification(from, to, attachment, time));
            }
        }
    }


}

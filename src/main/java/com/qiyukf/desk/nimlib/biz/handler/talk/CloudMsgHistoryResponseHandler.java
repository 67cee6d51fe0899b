/*
 * Turns a page of cloud-stored history returned by the server into messages for the caller that
 * asked for it. Raw entries are deduplicated, flagged as roaming and parsed. When the request asks
 * to persist, each message is either queued for saving or given its stored send and attachment
 * status. Attachments are then preloaded, the list is ordered as the request says and replied, and
 * new messages are written afterwards. A failed response gets no reply here.
 */
package com.qiyukf.desk.nimlib.biz.handler.talk;

import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.request.talk.GetRoamingMessageRequest;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.talk.GetRoamingMessageResponse;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageProcessor;
import com.qiyukf.desk.nimlib.session.MessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 获取云端消息的回应
 */
public class CloudMsgHistoryResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        if (response.isSuccess()) {
            GetRoamingMessageRequest request = (GetRoamingMessageRequest) retrieveRequest(response);
            GetRoamingMessageResponse res = (GetRoamingMessageResponse) response;
            List<Property> msgList = res.getMsgs();
            ArrayList<KefuMessage> remoteList = new ArrayList<KefuMessage>(msgList.size());
            List<KefuMessage> saveList = new ArrayList<KefuMessage>();
            // Holds the UUIDs of messages already kept, at most one per entry of the page.
            Set<String> dup = new HashSet<String>(msgList.size());
            for (Property msg : msgList) {
                // The check is made on the raw entry before parsing, but a UUID is recorded only
                // after a successful parse, so an unparseable copy never hides a later good one.
                if (dup.contains(msg.get(11))) {
                    continue;
                }
                // mark as roaming message
                msg.put(0, 2);
                KefuMessage message = MessageProcessor.parseMessageChecked(msg, false);
                if (message == null) {
                    continue;
                } else {
                    remoteList.add(message);
                    dup.add(message.getUuid());
                }
                // A stored id of 0 means the UUID is not in the database yet, so the message goes
                // to the save batch; an existing row supplies its saved status instead.
                if (request.persist() && MessageDao.queryMessageIdByUuid(message.getUuid()) == 0) {
                    saveList.add(message);
                } else {
                    if (request.persist()) {
                        message.setStatus(MsgStatusEnum.statusOfValue(MessageDao.getMsgStatus(message.getUuid(), false)));
                        if (message.getAttachment() instanceof FileAttachment) {
                            message.setAttachStatus(AttachStatusEnum.statusOfValue(MessageDao.getMsgStatus(message.getUuid(), true)));
                        }
                    }
                }
            }
            MessageProcessor.preloadAttachments(remoteList);
            if (!request.reverse()) {
                // Example: a page of X, Y, Z with reverse() false is replied as Z, Y, X.
                Collections.reverse(remoteList);
            }
            reply(response, remoteList);
            if (saveList.size() > 0) {
                MessageDao.saveMessages(saveList);
            }
        }
    }
}

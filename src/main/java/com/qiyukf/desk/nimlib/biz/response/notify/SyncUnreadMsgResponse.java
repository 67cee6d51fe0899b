/*
 * Decodes a varint-counted list of Property records for command ids 4, 9 and 100 of service 4. It
 * then sorts them ascending by the long stored under key 7 before exposing them through getMsgs.
 */
package com.qiyukf.desk.nimlib.biz.response.notify;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 未读P2P消息请求
 */
@ResponseID(command = {"4", "9", "100"}, service = 4)
public class SyncUnreadMsgResponse extends Response {

    private List<Property> msgs;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        int length = unpacker.popVarInt();
        msgs = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            Property p = PackHelper.unpackProperty(unpacker);
            msgs.add(p);
        }

        // Sorting runs inside unpackBody, so a parsed list is already ordered when getMsgs returns
        // it.
        sort(msgs);

        return null;
    }

    public List<Property> getMsgs() {
        return msgs;
    }

    private void sort(List<Property> msgs) {
        Collections.sort(msgs, new Comparator<Property>() {
            @Override
            public int compare(Property lhs, Property rhs) {
                long dif = lhs.getLong(7) - rhs.getLong(7);

                if (dif == 0) {
                    return 0;
                }

                // The sign of the long difference is returned instead of casting it to int,
                // because a gap such as 4294967296 would truncate to 0. For key values 1000 and
                // 250 the difference is 750, which gives 1 and places lhs after rhs.
                return dif > 0 ? 1 : -1;
            }
        });
    }
}

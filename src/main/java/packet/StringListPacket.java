/*
 * Request that sends a single string, wrapped in a one-element list, under service 2 and command
 * 8. packRequest writes that list into a new Pack through PackHelper.packCollection.
 */
package packet;

import java.util.ArrayList;
import java.util.List;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;

import com.qiyukf.desk.nimlib.biz.request.Request;

public class StringListPacket extends Request {
    List<String> values;

    public StringListPacket(String s) {
        values = new ArrayList<>(1);
        values.add(s);
    }

    @Override
    public byte getCommandId() {
        return 8;
    }

    @Override
    public byte getServiceId() {
        return 2;
    }

    @Override
    public Pack packRequest() {
        Pack writer = new Pack();
        PackHelper.packCollection(writer, this.values);
        return writer;
    }
}

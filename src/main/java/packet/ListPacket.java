/*
 * Request with service 4 and command 5. Its body is the mode byte, the level byte, a var-int count
 * and then each id as a long. ids must be set before packRequest, or size() throws
 * NullPointerException. An empty list encodes a count of zero and no ids.
 */
package packet;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

import java.util.List;

import com.qiyukf.desk.nimlib.biz.request.Request;

/**
 * 编码 mode、level 和 id 列表的包
 */
public class ListPacket extends Request{
    private List<Long> ids;
    private byte mode;
    private byte level;

    public void setLevel(byte level) {
        this.level = level;
    }

    @Override
    public byte getCommandId() {
        return 5;
    }

    @Override
    public byte getServiceId() {
        return 4;
    }

    @Override
    public Pack packRequest() {

        Pack writer = new Pack();
        writer.putByte(mode);
        writer.putByte(level);
        // The count goes before the ids so the reader knows how many longs follow.
        writer.putVarInt(ids.size());
        for(long number : ids){
            writer.putLong(number);
        }
        return writer;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }


}

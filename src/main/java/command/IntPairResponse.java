/*
 * Parses the body of the service 2, command "5" response as two ints, read in order into first
 * then second; unpackBody returns null.
 */
package command;

import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "5", service = 2)
public class IntPairResponse extends Response {
    private int first;
    private int second;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        first = reader.popInt();
        second = reader.popInt();
        return null;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}

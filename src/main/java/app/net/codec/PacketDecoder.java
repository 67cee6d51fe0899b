/*
 * Splits incoming bytes into response packets using a shared Packer and reads the buffer
 * little-endian. When the channel goes inactive it resets that packer, so a new connection starts
 * from the packer's reset state.
 */
package app.net.codec;

import com.qiyukf.desk.nimlib.push.packet.pack.UnpackException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import app.codec.ByteBufferDecoder;
import command.BaseCommand;
import com.qiyukf.logmodule.Logger;
import pack.Packer;

public class PacketDecoder extends ByteBufferDecoder {
    private Packer packer;

    public PacketDecoder(Packer packer) {
        this.packer = packer;
    }

    private void onDecodeError(ByteBuffer buff) {
        Logger.warn("netty", "on decode exception");
        buff.clear();
        context.channel().close();
    }

    @Override
    public void channelInactive() {
        super.channelInactive();
        packer.reset();
    }

    @Override
    protected void decode(ByteBuffer input, List<Object> out) throws Exception {
        // order() changes the input buffer itself and returns it, so buff and input are the same
        // buffer.
        ByteBuffer buff = input.order(ByteOrder.LITTLE_ENDIAN);
        // Unpacks as many whole responses as the buffer holds. An UnpackException clears the
        // buffer and closes the channel, ending the loop.
        while (buff.remaining() > 0) {
            try {
                BaseCommand.Response response = packer.unpack(buff);
                // not enough data for a whole packet yet
                if (response == null) {
                    break;
                }
                out.add(response);
            } catch (UnpackException e) {
                e.printStackTrace();
                onDecodeError(buff);
                break;
            }
        }
    }
}

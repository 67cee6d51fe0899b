package com.qiyukf.desk.nimlib.push;

import android.content.Context;

import com.qiyukf.desk.nimlib.AppDirs;
import com.qiyukf.desk.nimlib.biz.request.talk.CommandRequest;
import com.qiyukf.desk.nimlib.push.net.handler.NioResponse;
import com.qiyukf.desk.nimlib.push.net.handler.PacketDecoder;
import com.qiyukf.desk.nimlib.push.net.handler.PacketEncoder;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.PackagePacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The link's framing, RC4 streams and compression: what the encoder writes, the decoder reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    private static CommandRequest command(short serial, String json) {
        Property msg = new Property();
        msg.put(2, "-1");
        msg.put(5, json);
        CommandRequest request = new CommandRequest();
        request.setMsg(msg);
        request.getPacketHeader().setSerialId(serial);
        return request;
    }

    private static byte[] encode(EmbeddedChannel out, CommandRequest request) {
        out.writeOutbound(request);
        ByteBuf buf = out.readOutbound();
        byte[] wire = new byte[buf.readableBytes()];
        buf.readBytes(wire);
        buf.release();
        return wire;
    }

    @Test
    public void encryptedCompressedPacketsRoundTripAcrossSplitReads() {
        Context context = RuntimeEnvironment.getApplication();
        AppDirs.init(context);
        PackagePacker packer = new PackagePacker(context);
        packer.setReady();
        EmbeddedChannel out = new EmbeddedChannel(new PacketEncoder(packer));
        EmbeddedChannel in = new EmbeddedChannel(new PacketDecoder(packer));

        StringBuilder big = new StringBuilder("{\"cmd\":12,\"pad\":\"");
        for (int i = 0; i < 400; i++) {
            big.append("status");
        }
        big.append("\"}");
        byte[] first = encode(out, command((short) 7, big.toString()));
        byte[] second = encode(out, command((short) 8, "{\"cmd\":27}"));
        // compressed (shorter than its text) and enciphered (the text does not show)
        assertFalse(first.length > big.length());
        assertFalse(new String(second, StandardCharsets.ISO_8859_1).contains("cmd"));

        // a packet cut in two reads waits for its second half
        in.writeInbound(Unpooled.wrappedBuffer(first, 0, 6));
        assertNull(in.readInbound());
        in.writeInbound(Unpooled.wrappedBuffer(first, 6, first.length - 6));
        in.writeInbound(Unpooled.wrappedBuffer(second));

        NioResponse a = in.readInbound();
        assertEquals(7, a.header.getSerialId());
        assertEquals(7, a.header.getServiceId());
        assertEquals(7, a.header.getCommandId());
        assertFalse(a.header.isCompressed());
        assertEquals(big.toString(), PackHelper.unpackProperty(a.body).get(5));
        NioResponse b = in.readInbound();
        assertEquals(8, b.header.getSerialId());
        assertEquals("{\"cmd\":27}", PackHelper.unpackProperty(b.body).get(5));
    }
}

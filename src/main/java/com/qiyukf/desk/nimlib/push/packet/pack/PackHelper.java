package com.qiyukf.desk.nimlib.push.packet.pack;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import codec.PackUtils;

/**
 * Pack / Unpack 的辅助方法：varint 长度、属性表、字符串集合
 */
public class PackHelper {

    public static byte[] lengthToBytes(int length) {
        return PackUtils.encodeVarInt(length);
    }

    public static int getByteCount(int length) {
        return PackUtils.varIntSize(length);
    }

    public static int bytesToLength(byte[] bytes) {
        return PackUtils.decodeVarInt(bytes);
    }

    public static int popVarInt(Unpack unpack) {
        int b = 1;
        int d = 0;
        byte a;
        do {
            a = unpack.popByte();
            d += b * (a & 0x7F);
            b *= 0x80;
        } while ((a & 0x80) != 0);
        return d;
    }

    public static Property unpackProperty(Unpack unpack) {
        Property p = new Property();
        unpack.popMarshallable(p);
        return p;
    }

    public static void packCollection(Pack pack, Collection<String> values) {
        if (values == null) {
            pack.putVarInt(0);
            return;
        }
        pack.putVarInt(values.size());
        for (String s : values) {
            pack.putString(s);
        }
    }

    public static List<String> unpackStrings(Unpack unpack) {
        int size = unpack.popVarInt();
        if (size < 0 || size > unpack.length()) {
            throw new UnpackException();
        }
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(unpack.popString());
        }
        return list;
    }
}

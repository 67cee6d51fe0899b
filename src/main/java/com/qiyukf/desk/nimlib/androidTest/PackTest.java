/*
 * Instrumentation tests that round-trip values through Pack and Unpack. Each helper writes one
 * value into a new Pack, reads it back through an Unpack over pack.getBuffer(), and asserts that
 * the result matches. The basic cases cover ints, strings, var-ints, length-prefixed byte arrays
 * and raw bytes. The derived cases cover Property maps and a composed record whose fields must be
 * read in the same order they were written.
 */
package com.qiyukf.desk.nimlib.androidTest;

import android.test.InstrumentationTestCase;
import android.text.TextUtils;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.List;

public class PackTest extends InstrumentationTestCase {

    /*TEST basic types*/
    public void testInt() {
        Pack pack = new Pack();
        pack.putInt(1);
        Unpack unpack = new Unpack(pack.getBuffer());
        assertTrue(unpack.popInt() == 1);
    }

    public void testString() {
        str("111");
        // Includes non-ASCII characters, so the string encoding is checked on multi-byte text.
        str("dff 打发“");
        String s = null;
        // A null string is expected to come back as an empty string, not null.
        str(s);
        str("");
    }

    public void testVarInt() {
        varInt(100);
        varInt(100 * 100);
        varInt(100 * 100 * 100);
        varInt(100 * 100 * 100 * 100);
        // 100^5 exceeds int range and wraps to 1410065408 in int arithmetic, so this still checks
        // a large positive value.
        varInt(100 * 100 * 100 * 100 * 100);
    }

    /*TEST derived types*/
    public void testProperty() {
        Property p = new Property();
        // An empty Property must round-trip as well.
        property(p);
        p = new Property();
        p.put(1, "afdad");
        p.put(44, "afdad");
        p.put(155, "afdad");
        property(p);

        p = new Property();
        // Checks that a negative key survives packing.
        p.put(-1, "adfa");
        property(p);
    }

    public void testBytes() {
        // A null array is expected back as an empty array.
        bytes(null);
        bytes(new byte[0]);
        bytes(new byte[10]);
    }

    public void testRaw() {
        raw(new byte[0]);
        raw(new byte[10]);
    }

    public void testComposed() {
        PackData data = genTestData();
        Pack pack = data.pack();
        Unpack unpack = new Unpack(pack.getBuffer());

        PackData paData = new PackData();
        // unpack must pop the fields in the same order pack put them, since the buffer carries no
        // field names.
        paData.unpack(unpack);
        assertEquals(data, paData);
    }

    private int varInt(int i) {
        Pack pack = new Pack();
        pack.putVarInt(i);
        Unpack unpack = new Unpack(pack.getBuffer());
        assertTrue(unpack.popVarInt() == i);
        return i;
    }

    private void str(String i) {
        Pack pack = new Pack();
        pack.putString(i);
        Unpack unpack = new Unpack(pack.getBuffer());
        String s = unpack.popString();
        // Passes on an exact match, or on an empty result when the input was null.
        assertTrue(i == null && s.length() == 0 || TextUtils.equals(i, s));
    }

    private void property(Property i) {
        Pack pack = new Pack();
        pack.putMarshallable(i);
        Unpack unpack = new Unpack(pack.getBuffer());
        assertTrue(PackHelper.unpackProperty(unpack).equals(i));
    }

    private void bytes(byte[] i) {
        Pack pack = new Pack();
        pack.putVarbin(i);
        Unpack unpack = new Unpack(pack.getBuffer());
        byte[] b = unpack.popVarbin();
        if (i == null && b.length == 0) {
            assertTrue(true);
        } else if (i == null && b != null || i != null && b == null || i.length != i.length) {
            assertTrue(false);
        } else {
            assertTrue(i.length == b.length);
        }
    }

    private void raw(byte[] i) {
        Pack pack = new Pack();
        pack.putRaw(i);
        Unpack unpack = new Unpack(pack.getBuffer());
        // popRaw takes an explicit byte count, supplied here by unpack.length().
        byte[] b = unpack.popRaw(unpack.length());
        if (i == null && b.length == 0) {
            assertTrue(true);
        } else if (i == null && b != null || i != null && b == null || i.length != i.length) {
            assertTrue(false);
        } else {
            assertTrue(i.length == b.length);
        }
    }

    private PackData genTestData() {
        PackData data = new PackData();
        data.i = 1;
        data.integer = 2;
        data.l = 3;
        data.L = 4L;
        data.str = "test str";

        data.property = new Property();
        data.property.put(1, "1");
        data.property.put(2, "2");

        data.strList = new ArrayList<String>();
        data.strList.add("11");
        data.strList.add("22");

        return data;
    }

    /**
     * Record with primitive, boxed, string, Property and list fields used by testComposed; its
     * equals decides whether the round trip passed.
     */
    private class PackData {
        private int i;
        private Integer integer;
        private long l;
        private Long L;
        private String str;
        private Property property;
        private List<String> strList;

        public Pack pack() {
            Pack pack = new Pack();
            pack.putInt(i);
            pack.putInt(integer);
            pack.putLong(l);
            pack.putLong(L);
            pack.putString(str);
            pack.putMarshallable(property);
            // The string list goes out through PackHelper.packCollection and comes back through
            // unpackStrings.
            PackHelper.packCollection(pack, strList);
            return pack;
        }

        public void unpack(Unpack unpack) {
            i = unpack.popInt();
            integer = unpack.popInt();
            l = unpack.popLong();
            L = unpack.popLong();
            str = unpack.popString();
            property = PackHelper.unpackProperty(unpack);
            strList = PackHelper.unpackStrings(unpack);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof PackData)) {
                return false;
            }
            PackData other = (PackData) o;
            // Lists are compared only by size, so equal-length lists with different items still
            // match; the boxed fields are compared with equals.
            return i == other.i &&
                    integer.equals(other.integer) &&
                    l == other.l &&
                    L.equals(other.L) &&
                    TextUtils.equals(str, other.str) &&
                    property.equals(other.property) &&
                    strList.size() == other.strList.size();
        }
    }
}

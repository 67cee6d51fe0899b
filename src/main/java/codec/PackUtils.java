/*
 * Encodes integers as varints in 7-bit groups, lowest group first, where a set high bit means
 * another byte follows. Collections are written as a varint count followed by each element, and
 * nested collections recurse through marshalObject. Length-prefixed string lists are read back
 * through the same varint length.
 */
package codec;

import com.qiyukf.desk.nimlib.push.packet.pack.UnpackException;

import app.persist.Persistable;
import app.persist.PersistableSparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PackUtils {
    public PackUtils() {
        super();
    }

    public static int decodeVarInt(byte[] varInt) {
        // b is the place value of the current 7-bit group; bytes 0xAC 0x02 give 0x2C * 1 + 0x02 *
        // 128 = 44 + 256 = 300.
        int b = 1;
        int d = 0;
        int i = 0;
        while (true) {
            int encByte = varInt[i];
            // The byte is sign-extended into an int, so only the mask keeps the low 7 bits; the
            // high bit is tested separately.
            d += ((b * (encByte & 0x7F)));
            b *= 0x80;
            if ((encByte & 0x80) != 0) {
                ++i;
            } else {
                break;
            }
        }
        return d;
    }

    public static int varIntSize(int result) {
        // Counts 7-bit groups: 300 / 128 = 2 counts one, 2 / 128 = 0 counts a second, so the size
        // is 2; zero gives 1.
        int size = 0;

        do {
            int nextResult = result / 128;
            ++size;
            if (nextResult <= 0) {
                break;
            }
            result = nextResult;
        } while (true);

        return size;
    }

    public static byte[] encodeVarInt(int result) {
        // Five bytes of 7 bits each cover a 32-bit int.
        byte[] encodeVarInt = new byte[5];

        int i = 0;

        do {
            // Emits the low 7 bits, then shifts by division: 300 gives 44 with 2 left, so the
            // first byte is 44 | 0x80 = 0xAC, the next is 0x02, and the result is [0xAC, 0x02];
            // zero gives [0x00].
            byte resultChar = (((byte) (result % 0x80)));

            result /= 0x80;
            if (result > 0) {
                resultChar |= 0x80;
            }

            int length = i + 1;
            encodeVarInt[i] = resultChar;
            if (result <= 0) {
                // Returns a copy trimmed to the bytes actually used.
                byte[] encodeVarIntCopy = new byte[length];
                System.arraycopy(encodeVarInt, 0, encodeVarIntCopy, 0, length);
                return encodeVarIntCopy;
            }

            i = length;
        }
        while (true);
    }

    public static void marshalCollection(PacketWriter pw, Collection<?> values) {
        // A null collection is written exactly like an empty one, as a count of 0.
        if (values == null) {
            pw.putVarInt(0);
            return;
        }

        pw.putVarInt(values.size());
        Iterator<?> iterator = values.iterator();
        while (iterator.hasNext()) {
            PackUtils.marshalObject(pw, iterator.next());
        }
    }

    private static void marshalObject(PacketWriter pw, Object o) {
        // Integers take 4 bytes, shorts 2, longs 8 and bytes 1; strings and byte arrays are
        // length-prefixed, and a Persistable writes itself. Any other type throws
        // IllegalArgumentException.
        if (o instanceof Integer) {
            pw.putInt((Integer) o);
        } else if (o instanceof Short) {
            pw.putShort((Short) o);
        } else if (o instanceof Long) {
            pw.putLong((Long) o);
        } else if (o instanceof String) {
            pw.putString((String) o);
        } else if (o instanceof Persistable) {
            pw.putMarshallable((Persistable) o);
        } else if (o instanceof Collection) {
            PackUtils.marshalCollection(pw, (Collection<?>) o);
        } else if (o instanceof byte[]) {
            pw.putByteArray((byte[]) o);
        } else if (o instanceof Byte) {
            pw.putByte((Byte) o);
        } else {
            throw new IllegalArgumentException("unmarshallable type: "
                    + o.getClass());
        }
    }

    public static int readVarInt(PacketReader reader) {
        int b = 1;
        int d = 0;
        byte a;
        do {
            // readByte throws UnpackException on underflow, so a varint cut off mid-way fails
            // instead of returning a partial value.
            a = reader.readByte();
            d += (b * (a & 0x7F));
            b *= 0x80;
        } while ((a & 0x80) != 0);
        return d;
    }

    public static PersistableSparseArray readPackMap(PacketReader reader) {
        PersistableSparseArray map = new PersistableSparseArray();
        // The map fills itself through its own readFrom.
        reader.readMarshallable(map);
        return map;
    }

    public static List<String> readStringList(PacketReader reader) {
        int size = reader.readLength();
        // Each string needs at least one length byte, so a count larger than the bytes left must
        // be corrupt and is rejected before the list is allocated.
        if (size < 0 || size > reader.remaining()) {
            throw new UnpackException();
        }
        List<String> result = new ArrayList<String>(size);

        for (int i = 0; i < size; ++i) {
            result.add(reader.readUtf8String());
        }

        return result;
    }
}

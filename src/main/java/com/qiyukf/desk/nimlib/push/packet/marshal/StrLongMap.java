/*
 * Keeps a String-to-long HashMap and packs it as a varint count followed by string and long pairs.
 * A missing key reads as 0 and a null value is stored as 0.
 */
package com.qiyukf.desk.nimlib.push.packet.marshal;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StrLongMap implements Marshallable {

    /**
     * Creates a new instance and fills it from the current Unpack position.
     */
    public static StrLongMap unpack(Unpack p) {
        StrLongMap smap = new StrLongMap();
        smap.unmarshal(p);
        return smap;
    }

    public Map<String, Long> strLongMap;

    public StrLongMap() {
        strLongMap = new HashMap();
    }


    @Override
    public void marshal(Pack p) {

        p.putVarInt(strLongMap.size());

        // Pairs are written in HashMap iteration order, which HashMap does not specify.
        Iterator<String> it = iterator();
        while (it.hasNext()) {
            String key = it.next();
            p.putString(key);
            p.putLong(get(key));
        }
    }

    @Override
    public void unmarshal(Unpack obj) {
        // Decoded pairs are added without clearing the map, so a repeated key keeps the last value
        // read.
        int count = obj.popVarInt();
        for (int i = 0; i < count; i++) {
            String key = obj.popString();
            long value = obj.popLong();
            put(key, value);
        }

    }

    public boolean equals(StrLongMap s) {
        return strLongMap.equals(s.strLongMap);
    }

    public Iterator<String> iterator() {
        return strLongMap.keySet().iterator();
    }

    /**
     * A key stored with 0 and a missing key both return 0.
     */
    public long get(String key) {
        Long value = strLongMap.get(key);
        if (value == null) {
            return 0;
        } else {
            return value;
        }
    }

    public void put(String key, Long value) {
        long t = value == null ? 0 : value;
        strLongMap.put(key, t);
    }

    public int size() {
        return strLongMap.size();
    }
}

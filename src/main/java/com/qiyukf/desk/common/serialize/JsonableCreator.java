/*
 * Builds Jsonable objects from fastjson data. Each object is made with its class's no-argument
 * constructor and then filled by fromJson. The list variant runs that same step on each array
 * element and keeps only the ones that succeed.
 */
package com.qiyukf.desk.common.serialize;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.nimlib.log.NimLog;

import java.util.ArrayList;
import java.util.List;

public class JsonableCreator {

    /**
     * Returns null for a null array but an empty list for an empty one. An element that is null,
     * fails to build, or throws on lookup is logged and skipped, so the list can be shorter than
     * the array.
     */
    public static <T extends Jsonable> List<T> getObjectListFromJson(JSONArray ja, Class<T> clazz) {
        if (ja == null) {
            return null;
        }

        List<T> list = new ArrayList<T>();
        for (int i = 0; i < ja.size(); i++) {
            try {
                JSONObject json = ja.getJSONObject(i);
                if (json == null) {
                    continue;
                }

                T t = getSingleObjectFromJson(json, clazz);
                if (t != null) {
                    list.add(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NimLog.w("Jsonable", e.toString());
            }
        }

        return list;
    }

    public static <T extends Jsonable> T getSingleObjectFromJson(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }

        T t;
        try {
            // Needs an accessible no-argument constructor. Any exception from it or from fromJson
            // gives null rather than a partly filled object.
            t = clazz.newInstance();
            t.fromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
            NimLog.w("Jsonable", e.toString());
        }

        return t;
    }
}

/*
 * Holds the common response envelope: a status code, message, total count and an untyped payload,
 * all filled by fromJson from the keys in Tags.
 */
package com.qiyukf.desk.model;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.common.serialize.Jsonable;
import com.qiyukf.desk.model.constant.Tags;

public class HttpResultData implements Jsonable {

    private int code;
    private String message;
    private int total;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    public Object getData() {
        return data;
    }

    @Override
    public void fromJson(JSONObject json) {
        this.code = json.getIntValue(Tags.CODE);
        this.message = json.getString(Tags.MESSAGE);
        this.total = json.getIntValue(Tags.TOTAL);
        // The payload is stored as whatever fastjson parsed under the result key, so callers must
        // cast it. Missing numeric keys read as 0 and missing strings as null.
        this.data = json.get(Tags.RESULT);
    }
}

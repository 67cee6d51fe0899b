/*
 * Implemented by types that fill their own fields from a JSONObject.
 */
package com.qiyukf.desk.common.serialize;

import com.alibaba.fastjson.JSONObject;

public interface Jsonable {

    void fromJson(JSONObject json);
}

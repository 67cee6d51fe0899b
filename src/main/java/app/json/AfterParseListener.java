/*
 * Hook that fromJson calls with the source object once the annotated fields are filled.
 */
package app.json;

import com.alibaba.fastjson.JSONObject;

import app.json.JsonBean;

public interface AfterParseListener extends JsonBean {
    void afterParse(JSONObject jsonObject);
}

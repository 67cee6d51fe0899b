/*
 * Builds OCR text from a JSON object. It keeps the whole-text field "ocrContent" and the non-empty
 * "content" strings of each "ocrInfo" element; getText prefers the former and falls back to
 * joining the latter.
 */
package app.model3;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class OcrResult {
    private final ArrayList<String> lines;
    private final String text;

    /**
     * A null json gives a null text and an empty line list, so isEmpty is true; null array
     * elements and empty content strings are dropped.
     */
    public OcrResult(JSONObject json) {
       JSONArray inner = null;
        String tempContent=null;
        if (json == null) {
            tempContent = null;
        } else {
            tempContent = json.getString("ocrContent");
        }
        this.text = tempContent;
        this.lines = new ArrayList();
        if (json == null) {
            inner = null;
        } else {
            inner = json.getJSONArray("ocrInfo");
        }
        if (inner != null) {
            for (int i = 0; i < inner.size(); i++) {
                String tempString = null;
                JSONObject jSONObject = inner.getJSONObject(i);
                if (jSONObject == null) {
                    tempString = null;
                } else {
                    tempString = jSONObject.getString("content");
                }
                if (!TextUtils.isEmpty(tempString)) {
                    this.lines.add(tempString);
                }
            }
        }
    }

    /**
     * Text "a|b" returns "a\nb"; with empty text and lines ["x","y"] it returns "x\ny", and with
     * neither it returns "".
     */
    public String getText() {
        return !TextUtils.isEmpty(this.text) ? this.text.replace("|", "\n") : TextUtils.join("\n", this.lines);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.text) && this.lines.isEmpty();
    }
}

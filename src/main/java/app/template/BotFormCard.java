/*
 * Models a bot form card with a label and a params string. It also defines a form-field model that
 * carries an id, label, type, required flag and a mutable value. The field's checkValue decides
 * whether the value is acceptable: image fields expect a JSON object, and all other fields expect
 * a string.
 */
package app.template;

import android.text.TextUtils;
import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import org.json.JSONObject;

/**
 * 机器人表单样式卡片
 */
@CommandName("bot_form")
public class BotFormCard extends BaseCard {

    @FieldAlias("label")
    private String label;

    @FieldAlias("params")
    private String params;

    public String getLabel() {
        return label;
    }

    public String getParams() {
        return params;
    }

    /**
     * The value is the only settable state; setValue accepts any object, and the typed getters
     * filter it by the field type.
     */
    public static class BotFormField implements JsonModel {
        @FieldAlias("id")
        private String id;
        @FieldAlias("label")
        private String label;
        @FieldAlias("required")
        private int required;
        @FieldAlias("type")
        private String type;
        @FieldAlias("value")
        private Object value;

        /**
         * Optional fields always pass. A required field passes if it has a non-empty string or an
         * image JSON object. For example, a required "text" field with value "" fails, because the
         * string is empty and getJsonValue returns null.
         */
        public boolean checkValue() {
            if (!isRequired()) {
                return true;
            }
            return !(TextUtils.isEmpty(getStringValue()) && getJsonValue() == null);
        }

        public String getId() {
            return id;
        }

        public JSONObject getJsonValue() {
            // Returns the value only when the type is "image" and the value is a JSONObject; every
            // other combination yields null.
            return (!isImageType() || !(value instanceof JSONObject)) ? null : ((JSONObject) value);
        }

        public String getLabel() {
            return label;
        }

        public String getStringValue() {
            // Mirror of getJsonValue: a String value is returned only for non-image types.
            return (isImageType() || !(value instanceof String)) ? null : ((String) value);
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public boolean isImageType() {
            return TextUtils.equals(type, "image");
        }

        public boolean isRequired() {
            // Only exactly 1 counts as required; 0, 2 or any other number means optional.
            return required == 1;
        }

        public void setValue(Object obj) {
            value = obj;
        }
    }
}

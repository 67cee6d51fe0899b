/*
 * Decides whether a transfer-session wait alert should fire, based on a settings object.
 * fromSettings finds the matching entry in "settingList", parseConfig validates its value, and
 * shouldAlert applies the result. Malformed values fall back to a shared DEFAULT that is enabled
 * with mode 0.
 */
package app.model3;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class TransferWaitAlertConfig {

    private static final TransferWaitAlertConfig DEFAULT = new TransferWaitAlertConfig(true, 0);

    private final boolean enabled;
    private final int mode;

    private TransferWaitAlertConfig(boolean enabled, int mode) {
        this.enabled = enabled;
        this.mode = mode;
    }

    /**
     * Returns null when the input is not a JSONObject or has no "settingList" array, but returns
     * DEFAULT when the list exists without the key. Only the first matching entry is used.
     */
    public static TransferWaitAlertConfig fromSettings(Object settings) {
        JSONObject setting;
        Object settingList;
        if (!(settings instanceof JSONObject)
                || (settingList = ((JSONObject) settings).get("settingList")) == null
                || !(settingList instanceof JSONArray)) {
            return null;
        }
        for (Object entry : (JSONArray) settingList) {
            if ((entry instanceof JSONObject) && "TRANSFER_SESSION_WAIT_TIMER_ALERT_CONFIG".equals((setting = (JSONObject) entry).get("key"))) {
                return parseConfig(setting.get("value"));
            }
        }
        return DEFAULT;
    }

    /**
     * The value may arrive as JSON text or as an object; a parse error gives DEFAULT.
     * {"enabled":false,"lastMessageSender":1} gives disabled mode 1, while a sender of 2, a string
     * "1" or a missing enabled flag gives DEFAULT.
     */
    private static TransferWaitAlertConfig parseConfig(Object value) {
        if (value instanceof String) {
            try {
                value = JSON.parse((String) value);
            } catch (RuntimeException e) {
                return DEFAULT;
            }
        }
        if (!(value instanceof JSONObject)) {
            return DEFAULT;
        }
        JSONObject config = (JSONObject) value;
        Object enabledValue = config.get("enabled");
        Object senderValue = config.get("lastMessageSender");
        if (!(enabledValue instanceof Boolean) || !(senderValue instanceof Number)) {
            return DEFAULT;
        }
        double doubleValue = ((Number) senderValue).doubleValue();
        return (doubleValue == 0.0d || doubleValue == 1.0d)
                ? new TransferWaitAlertConfig(((Boolean) enabledValue).booleanValue(), (int) doubleValue)
                : DEFAULT;
    }

    /**
     * Mode 1 alerts whenever enabled; mode 0 also needs lastSenderMatches, so DEFAULT alerts only
     * when the argument is true.
     */
    public boolean shouldAlert(boolean lastSenderMatches) {
        return this.enabled && (this.mode == 1 || lastSenderMatches);
    }
}

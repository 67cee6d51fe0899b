/*
 * Holds one channel record mapped from JSON by the JsonField annotations, with read-only getters
 * plus a fallback display label and an enabled check.
 */
package app.model3;

import android.text.TextUtils;

import app.json.JsonBean;
import app.json.JsonField;

public class ChannelInfo implements JsonBean {
    @JsonField("id")
    private long id;
    @JsonField("inUse")
    private int inUse;
    @JsonField("isDefault")
    private int isDefault;
    @JsonField("name")
    private String name;
    @JsonField("shortName")
    private String shortName;
    @JsonField("status")
    private int status;
    @JsonField("type")
    private String type;

    /**
     * Falls back in order name, shortName, type; empty name with shortName "Web" yields "Web", and
     * type is returned even when it is empty or null.
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(this.name) ? this.name : !TextUtils.isEmpty(this.shortName) ? this.shortName : this.type;
    }

    public long getId() {
        return this.id;
    }

    public int getInUse() {
        return this.inUse;
    }

    public int getIsDefault() {
        return this.isDefault;
    }

    public String getName() {
        return this.name;
    }

    public String getShortName() {
        return this.shortName;
    }

    public int getStatus() {
        return this.status;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Needs both a nonzero status and a non-empty type; status 1 with type "" is not enabled.
     */
    public boolean isEnabled() {
        return this.status != 0 && !TextUtils.isEmpty(this.type);
    }
}

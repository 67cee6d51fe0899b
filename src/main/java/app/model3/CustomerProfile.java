/*
 * Holds a customer's contact profile parsed from JSON and lets a CRM payload overwrite selected
 * fields afterwards. Two getters fill in values lazily: the avatar colour is derived from the id
 * and cached, and an empty real name is replaced by a localized default that is then stored.
 */
package app.model3;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.json.JsonBean;
import app.json.JsonField;
import app.core.AppContext;
import app.util.DrawableUtil;
import com.qiyukf.desk.R;

public class CustomerProfile implements JsonBean {
    @JsonField("address")
    private String address;
    @JsonField("avatar")
    private String avatar;
    @JsonField("email")
    private String email;
    /**
     * Not mapped from JSON; 0 means not yet computed.
     */
    private int headColor;
    @JsonField("id")
    private long id;
    @JsonField("mobile")
    private String mobile;
    @JsonField("yxId")
    private String nimId;
    @JsonField("realname")
    private String realName;
    @JsonField("username")
    private String userName;
    @JsonField("vipLevel")
    private int vipLevel;

    public String getAddress() {
        return this.address;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getEmail() {
        return this.email;
    }

    public int getHeadColor() {
        // Computes once from the id truncated to int; if getColorById itself yields 0, the check
        // passes again and the colour is recomputed on every call.
        if (this.headColor == 0) {
            this.headColor = DrawableUtil.getColorById((int) this.id);
        }
        return this.headColor;
    }

    public long getId() {
        return this.id;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getNimId() {
        return this.nimId;
    }

    public String getRealName() {
        // Writes the default into the field, so after one read the profile keeps the default until
        // setRealName or updateCrmInfo stores another name.
        if (TextUtils.isEmpty(this.realName)) {
            this.realName = AppContext.getContext().getString(R.string.customer_default_realname);
        }
        return this.realName;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public void setAddress(String v) {
        this.address = v;
    }

    public void setAvatar(String v) {
        this.avatar = v;
    }

    public void setEmail(String v) {
        this.email = v;
    }

    public void setId(long v) {
        this.id = v;
    }

    public void setMobile(String v) {
        this.mobile = v;
    }

    public void setNimId(String v) {
        this.nimId = v;
    }

    public void setRealName(String v) {
        this.realName = v;
    }

    /**
     * Expects a JSON array of objects with "key" and "value"; for example
     * [{"key":"mobile_phone","value":"138"}] sets mobile to "138". Null elements and other keys
     * are skipped, a later entry with the same key overwrites an earlier one, and a null value is
     * stored as null. A null parse result leaves the profile unchanged.
     */
    public void updateCrmInfo(String customerInfo) {
        JSONArray info = JSON.parseArray(customerInfo);
        if (info == null) {
            return;
        }
        for (int i = 0; i < info.size(); i++) {
            JSONObject item = info.getJSONObject( i);
            if (item != null) {
                if ("real_name".equals(item.getString("key"))) {
                    setRealName(item.getString("value"));
                } else if ("mobile_phone".equals(item.getString("key"))) {
                    setMobile(item.getString("value"));
                } else if ("email".equals(item.getString("key"))) {
                    setEmail(item.getString("value"));
                } else if ("avatar".equals(item.getString("key"))) {
                    setAvatar(item.getString("value"));
                }
            }
        }
    }
}

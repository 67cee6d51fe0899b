/*
 * Holds one user or department entry read by Gson from a worksheet association response, and
 * derives upper-cased pinyin keys from its display name and from its third-platform corporation
 * name. Each pinyin getter fills its own cache field on the first call and reuses it afterwards.
 * Whenever the source text is null or empty, both getters reset their cache to an empty string and
 * return it.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util.PinyinUtils;

public class AssociatedUserItemEntry implements Serializable{

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("thirdPlatformCorpFullName")
    private String thirdPlatformCorpFullName;
    @SerializedName("realname")
    private String realname;
    @SerializedName("staffRealName")
    private String staffRealName;
    @SerializedName("childrenThirdPlatformDepartmentList")
    private JSONArray childrenThirdPlatformDepartmentList;

    public JSONArray getChildrenThirdPlatformDepartmentList() {
        return childrenThirdPlatformDepartmentList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private String pinyin;

    /**
     * Transient, so Java serialization drops it and the next getThirdPlatformCorpFullNamePinyin
     * call rebuilds it.
     */
    private transient String corpFullNamePinyin;

    public String getPinyin() {
        if (TextUtils.isEmpty(name)) {
            pinyin = "";
            return pinyin;
        }
        // Null means not yet computed; once set, the value is returned on later calls for as long
        // as name stays non-empty.
        if (pinyin == null) {
            pinyin = PinyinUtils.toPinyin(name).toUpperCase();
        }
        return pinyin;
    }

    public String getRealname() {
        return realname;
    }

    public String getStaffRealName() {
        return staffRealName;
    }

    public String getThirdPlatformCorpFullName() {
        return thirdPlatformCorpFullName;
    }

    /**
     * Writes to its own pinyin cache, under the same empty-string and compute-once rules as
     * getPinyin.
     */
    public String getThirdPlatformCorpFullNamePinyin() {
        if (TextUtils.isEmpty(thirdPlatformCorpFullName)) {
            corpFullNamePinyin = "";
            return corpFullNamePinyin;
        }
        if (corpFullNamePinyin == null) {
            corpFullNamePinyin = PinyinUtils.toPinyin(thirdPlatformCorpFullName).toUpperCase();
        }
        return corpFullNamePinyin;
    }

    public void setChildrenThirdPlatformDepartmentList(JSONArray childrenThirdPlatformDepartmentList) {
        this.childrenThirdPlatformDepartmentList = childrenThirdPlatformDepartmentList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThirdPlatformCorpFullName(String thirdPlatformCorpFullName) {
        this.thirdPlatformCorpFullName = thirdPlatformCorpFullName;
    }
}

/*
 * Holds one upload credential record (token, bucket, object name and expiry) and converts lists of
 * such records to and from a JSON array string. load and save use the same four keys, so a string
 * written by save parses back into equivalent records through load. The fields are plain mutable
 * properties with no validation.
 */
package com.qiyukf.desk.nimlib.net.http.upload.model;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NOS上传相关数据
 */

public class NosToken {

    /**
     * These keys are shared by load and save, so renaming one changes the stored format and
     * strings written earlier would no longer fill that field.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BUCKET = "bucket";
    private static final String KEY_OBJ_NAME = "obj";
    private static final String KEY_EXPIRE = "expire";

    // 访问授权token
    private String token;
    // 桶名字
    private String bucket;
    // NOS object name
    private String objectName;
    // 有效时间
    private int expire;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Returns an empty list for a null or empty string. If parsing fails partway, the exception is
     * swallowed and records added before the failure are kept; for example, a third element that
     * is not a JSON object yields a two-item list.
     */
    public static List<NosToken> load(String jsonString) {
        List<NosToken> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = JSONHelper.parseArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    NosToken info = new NosToken();
                    info.bucket = JSONHelper.getString(object, KEY_BUCKET);
                    info.token = JSONHelper.getString(object, KEY_TOKEN);
                    info.objectName = JSONHelper.getString(object, KEY_OBJ_NAME);
                    info.expire = JSONHelper.getInt(object, KEY_EXPIRE);
                    list.add(info);
                }
            } catch (Exception ignored) {}
        }

        return list;
    }

    /**
     * Writes each record as one JSON object in list order; iterating a null list throws
     * NullPointerException.
     */
    public static String save(List<NosToken> list) {
        JSONArray jsonArray = new JSONArray();
        for (NosToken info : list) {
            JSONObject jsonObject = new JSONObject();
            JSONHelper.put(jsonObject, KEY_BUCKET, info.bucket);
            JSONHelper.put(jsonObject, KEY_TOKEN, info.token);
            JSONHelper.put(jsonObject, KEY_OBJ_NAME, info.objectName);
            JSONHelper.put(jsonObject, KEY_EXPIRE, info.expire);
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }
}

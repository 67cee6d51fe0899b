package com.qiyukf.rpcinterface.model;

import app.json.JsonBean;
import app.json.JsonField;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope: {"code":200,"message":"","result":...,"total":"N"}. The HttpURLConnection
 * stack fills it through JsonConverter (result is then a fastjson JSONObject or JSONArray).
 */
public class ApiResponse<T> implements JsonBean {

    @JsonField("code")
    @SerializedName("code")
    private int code;

    @JsonField("message")
    @SerializedName("message")
    private String message;

    @JsonField("result")
    @SerializedName("result")
    private T data;

    @JsonField("total")
    @SerializedName("total")
    private int total;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}

package com.qiyukf.rpcinterface.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON body of the session-record query (chat/api/session/history): a page of records in a
 * time range, of the staff's own sessions (owner 1) or all (owner 2), of one session type, with an
 * optional keyword searched in the given fields.
 */
public class SelectSessionRecordRequest {

    @SerializedName("offset")
    private int offset;
    @SerializedName("limit")
    private int limit;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("staffId")
    private long staffId;
    @SerializedName("token")
    private String token;
    @SerializedName("owner")
    private int owner;
    @SerializedName("type")
    private int type;
    @SerializedName("keyword")
    private String keyword;
    @SerializedName("searchFields")
    private List<Integer> searchFields;

    public static SelectSessionRecordRequest getDefaultRequest(int offset, int limit, long startTime, long endTime,
                                                               long staffId, String token, int owner, int type) {
        SelectSessionRecordRequest request = new SelectSessionRecordRequest();
        request.offset = offset;
        request.limit = limit;
        request.startTime = startTime;
        request.endTime = endTime;
        request.staffId = staffId;
        request.token = token;
        request.owner = owner;
        request.type = type;
        return request;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchFields(List<Integer> searchFields) {
        this.searchFields = searchFields;
    }
}

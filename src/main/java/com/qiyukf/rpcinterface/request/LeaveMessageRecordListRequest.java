package com.qiyukf.rpcinterface.request;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of the leave-message list query (chat/api/session/leave): a page sorted by a field,
 * filtered by status ("" for all), of the staff's own messages (owner 1) or all (owner 2).
 */
public class LeaveMessageRecordListRequest {

    @SerializedName("limit")
    private int limit;
    @SerializedName("offset")
    private int offset;
    @SerializedName("type")
    private int type;
    @SerializedName("sortBy")
    private String sortBy;
    @SerializedName("order")
    private String order;
    @SerializedName("status")
    private String status;
    @SerializedName("token")
    private String token;
    @SerializedName("owner")
    private int owner;

    public static LeaveMessageRecordListRequest getDefault(int limit, int offset, int type, String sortBy, String order,
                                                           String status, String token, int owner) {
        LeaveMessageRecordListRequest request = new LeaveMessageRecordListRequest();
        request.limit = limit;
        request.offset = offset;
        request.type = type;
        request.sortBy = sortBy;
        request.order = order;
        request.status = status;
        request.token = token;
        request.owner = owner;
        return request;
    }
}

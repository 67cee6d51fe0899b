/*
 * Builds the query for listing work sheets by originPerson, with a page window and a sort. It is
 * made through a single static factory and has no getters or setters, so Gson reads the private
 * fields directly when serializing.
 */
package com.qiyukf.rpcinterface.request.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectCreateWorkSheet implements Serializable {

    @SerializedName("token")
    private String          token;
    @SerializedName("originPerson")
    private Long            originPerson;
    @SerializedName("limit")
    private int             limit;
    @SerializedName("offset")
    private int             offset;
    @SerializedName("order")
    private String order;
    @SerializedName("sortBy")
    private String sortBy;
    /**
     * The arguments come offset before limit, the reverse of the field order above, so
     * createSelectRequest(7L, 20, 10, s, o, t) yields offset 20 and limit 10.
     */
    public static SelectCreateWorkSheet createSelectRequest( Long originPerson,int offset, int limit, String sortBy,String order, String token) {
        SelectCreateWorkSheet selectCreateWorkSheet = new SelectCreateWorkSheet();
        selectCreateWorkSheet.originPerson = originPerson;
        selectCreateWorkSheet.offset = offset;
        selectCreateWorkSheet.limit = limit;
        selectCreateWorkSheet.sortBy = sortBy;
        selectCreateWorkSheet.order = order;
        selectCreateWorkSheet.token = token;
        return selectCreateWorkSheet;
    }

}

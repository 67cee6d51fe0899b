/*
 * Direction for history queries, backward for older or forward for newer messages from a given
 * time.
 */
package com.qiyukf.desk.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    /**
     * 从指定时间点查询旧消息
     */
    QUERY_OLD,

    /**
     * 从指定的时间点查新的消息
     */
    QUERY_NEW
}

/*
 * Reports how a session transfer request ended and turns the result into chat text.
 * getContent(Context) prefers the supplied transfertips. When those are empty it falls back to
 * buildTransferText, which maps the status code to a fixed message. countToUnread marks these
 * notifications as counting toward unread.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 会话转接 94
 */
@ServiceCommand(0x5E)
public class TransferResultNotification extends CommandAttachment {

    /**
     * Status codes for the status field; 7 and 8 are not defined here and fall to the default
     * text.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_REFUSED = 2;
    public static final int STATUS_CANCELED = 3;
    public static final int STATUS_ACCEPTER_LEAVE = 4;
    public static final int STATUS_SESSION_CLOSED = 5;
    public static final int STATUS_NO_ACCEPTER = 6;
    public static final int STATUS_JINGMO = 9;

    /**
     * 会话ID
     */
    @FieldAlias("sessionid")
    private long sessionid;

    /**
     * 请求发送方
     */
    @FieldAlias("staffid")
    private long staffid;

    /**
     * 转接请求ID
     */
    @FieldAlias("transferid")
    private long transferid;

    /**
     * 转接结果  1：转接成功 2：转接拒绝 3：转接取消 4：转接失败，对方已离开 5：转接失败，访客结束会话 6：没有可转接的客服 9：静默转接
     */
    @FieldAlias("status")
    private int status;

    /**
     * 转接时间
     */
    @FieldAlias("timestamp")
    private long timestamp;

    /**
     * 接受者名称
     */
    @FieldAlias("staffname")
    private String staffname;

    /**
     * 转接提示
     */
    @FieldAlias(value = "transfertips")
    private String transfertips;

    public long getSessionid() {
        return sessionid;
    }

    /**
     * 客服ID
     */
    public long getStaffid() {
        return staffid;
    }

    public String getStaffname() {
        return staffname;
    }

    /**
     * 会话转接状态, {@link TransferResultNotification#STATUS_SUCCESS }, {@link TransferResultNotification#STATUS_REFUSED }
     */
    public int getStatus() {
        return status;
    }

    /**
     * 请求时间
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 转接请求ID
     */
    public long getTransferid() {
        return transferid;
    }

    private String buildTransferText() {
        // Only success and refusal include staffname. Status 2 with staffname A yields 转接失败，A拒绝转接,
        // and any code outside the constants yields 未知转接结果.
        switch (status) {
            case STATUS_SUCCESS:
                return "转接成功，已转接给" + staffname;
            case STATUS_REFUSED:
                return "转接失败，" + staffname + "拒绝转接";
            case STATUS_CANCELED:
                return "转接已取消";
            case STATUS_ACCEPTER_LEAVE:
                return "转接失败，对方已离开";
            case STATUS_SESSION_CLOSED:
                return "转接失败，访客结束会话";
            case STATUS_NO_ACCEPTER:
                return "没有可转接的客服";
            case STATUS_JINGMO:
                return "静默转接";
            default:
                return "未知转接结果";
        }
    }

    @Override
    public String getContent(Context context) {
        // Non-empty tips win even when status is a known code, so the constant texts appear only
        // when tips are missing or empty.
        if (!TextUtils.isEmpty(transfertips)) {
            return transfertips;
        }
        return buildTransferText();
    }

    @Override
    public boolean countToUnread() {
        // Returns true whatever the status, so every transfer result is reported as counting
        // toward unread.
        return true;
    }

}

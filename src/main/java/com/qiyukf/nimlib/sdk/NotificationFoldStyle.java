/*
 * Notification fold styles, each pairing an int code with a lowercase text label. value() returns
 * the constant for a code and ALL for anything else. For example, value(1) gives EXPAND, whose
 * getMsg() is "expand", while value(9) gives ALL.
 */
package com.qiyukf.nimlib.sdk;

public enum NotificationFoldStyle {

    /**
     * 全部
     */
    ALL(0, "all"),
    /**
     * 展开
     */
    EXPAND(1, "expand"),

    /**
     * 联系人
     */
    CONTACT(2, "contact");

    private int value;
    private String msg;

    NotificationFoldStyle(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public static NotificationFoldStyle value(int value) {
        for (NotificationFoldStyle type : NotificationFoldStyle.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return ALL;
    }

    public String getMsg() {
        return msg;
    }

    public int getValue() {
        return value;
    }
}

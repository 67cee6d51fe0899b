/*
 * Maps the integer fromType carried by a session to one of two sources.
 */
package com.qiyukf.desk.model.constant;

public enum SessionFromType {

    NIM(1),

    WEIXIN(2);

    private int value;

    SessionFromType(int value) {
        this.value = value;
    }

    /**
     * Only 2 gives WEIXIN. A value of 1 and every other value, such as 0 or 3, give NIM, so
     * getValue does not always return the number that was parsed.
     */
    public static SessionFromType typeOfValue(int value) {
        switch (value) {
            case 2:
                return WEIXIN;
            case 1:
            default:
                return NIM;
        }
    }


    public int getValue() {
        return value;
    }
}

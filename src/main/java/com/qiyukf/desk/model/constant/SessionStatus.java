/*
 * Two session states with fixed integer codes, decoded by statusOfValue.
 */
package com.qiyukf.desk.model.constant;

public enum SessionStatus {

    OPEN(0),

    RESOLVED(1);

    private int value;

    SessionStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * 0 gives OPEN and 1 gives RESOLVED. Anything else, such as -1 or 2, also gives OPEN.
     */
    public static SessionStatus statusOfValue(int value) {
        switch (value) {
            case 0:
                return OPEN;
            case 1 :
                return RESOLVED;
            default:
                return OPEN;
        }
    }
}

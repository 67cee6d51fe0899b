/*
 * Handshake versions with int codes. value() maps a code to its constant and, for unknown codes,
 * defaults to V1 rather than V0, so value(7) returns V1.
 */
package com.qiyukf.nimlib.sdk;

public enum NimHandshakeType {

    V0(0),
    V1(1),
    ;

    private int value;

    NimHandshakeType(int value) {
        this.value = value;
    }

    public static NimHandshakeType value(int value) {
        for (NimHandshakeType type : NimHandshakeType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return V1;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Names symmetric ciphers by the int codes 1, 2 and 4. value() looks a code up and returns RC4 for
 * anything unmatched, so value(3) yields RC4.
 */
package com.qiyukf.nimlib.push.packet.symmetry;

public enum SymmetryType {

    /**
     * RC4 加密
     */
    RC4(1),

    /**
     * AES 加密
     */
    AES(2),

    /**
     * SM4 加密
     */
    SM4(4);

    private int value;

    SymmetryType(int value) {
        this.value = value;
    }

    public static SymmetryType value(int value) {
        for (SymmetryType type : SymmetryType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return RC4;
    }

    public int getValue() {
        return value;
    }
}

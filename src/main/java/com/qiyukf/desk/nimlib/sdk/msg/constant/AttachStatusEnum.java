package com.qiyukf.desk.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def(0),
    transferring(1),
    transferred(2),
    fail(3);

    private int value;

    private AttachStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over the constants. Any unmatched value, for example 7 or -1, falls back to def
     * rather than returning null.
     */
    public static AttachStatusEnum statusOfValue(int value) {
        for (AttachStatusEnum enu : values()) {
            if (enu.getValue() == value) {
                return enu;
            }
        }
        return AttachStatusEnum.def;
    }
}

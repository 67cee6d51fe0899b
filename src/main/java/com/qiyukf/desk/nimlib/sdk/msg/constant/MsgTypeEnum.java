package com.qiyukf.desk.nimlib.sdk.msg.constant;

/**
 * 消息类型
 */
public enum MsgTypeEnum {
    undef(-1),
    text(0),
    image(1),
    audio(2),
    video(3),
    location(4),
    notification(5),
    file(6),
    avchat(7),
    tips(10),
    custom(100),
    staffTransfer(201),
    staffInvitedEvaluate(202),
    userJoinEvaluate(203),
    userAdvanceToLine(204),
    rgWorksheet(205),
    tip(206);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MsgTypeEnum typeOfValue(int value) {
        for (MsgTypeEnum e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return undef;
    }
}

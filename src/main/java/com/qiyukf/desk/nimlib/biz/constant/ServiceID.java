/*
 * Service ID byte codes; several of them have a matching I*Service interface holding that
 * service's command IDs and tags.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public class ServiceID {
    public static final byte SVID_NODEF = 0x00;
    public static final byte SVID_LINK = 0x01;
    public static final byte SVID_AUTH = 0x02;
    public static final byte SVID_USER = 0x03;
    public static final byte SVID_NOTIFY = 0x04;
    public static final byte SVID_SYNC = 0x05;
    public static final byte SVID_MISC = 0x06;
    public static final byte SVID_TALK = 0x07;
    public static final byte SVID_TEAM = 0x08;
    public static final byte SVID_NET_CALL = 0x09;
    public static final byte SVID_DATATUN_SERVICE = 0x0B;
    public static final byte SVID_FRIEND = 0x0C;

    public static final byte SVID_YSF = 101;

    /**
     * SVID_MAX equals Byte.MAX_VALUE, the largest value a signed byte ID can hold.
     */
    public static final byte SVID_MAX = 127;
}

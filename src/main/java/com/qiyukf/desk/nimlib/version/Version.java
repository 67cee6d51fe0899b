/*
 * Fixed integer constants CODE and PROTOCOL, both static and final.
 */
package com.qiyukf.desk.nimlib.version;

public class Version {

    public static final int CODE = 15;

    public static final int PROTOCOL = 1;
}

package com.qiyukf.desk.update.permission;

/**
 * The request code under which the install-permission request and its callback meet.
 */
public class InstallRequestCode {
    public static final int REQUEST_CODE = 0x1A01;
}

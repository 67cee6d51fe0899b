package com.netease.mobidroid.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's content as 32 lower-case hex digits, or null when the file cannot be read.
 */
public class MD5 {

    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            return StringEncrypt.toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.e("DA.MD5", "calculateMD5 failed: " + e);
            return null;
        }
    }
}

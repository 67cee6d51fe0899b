package com.netease.mobidroid.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digest (MD5, SHA-256 …) of a string as lower-case hex; null for a null string or an unknown
 * algorithm.
 */
public class StringEncrypt {

    public static String Encrypt(String text, String algorithm) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

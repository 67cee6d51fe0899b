/*
 * DES helpers built on the DES class: string encode and decode that fall back instead of throwing,
 * plus a routine that writes a decoded copy of a file of encrypted lines. desEncode returns the
 * input unchanged when the key is blank or encryption fails. desDecode returns an empty string on
 * empty text, empty key or failure. getDecodeFile runs each line through desDecode.
 */
package com.qiyukf.module.log.encrypt.utils;

import android.text.TextUtils;

import com.qiyukf.module.log.encrypt.des.DES;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p/>
 * 加解密工具类
 * <p/>
 */
public class EncryptUtil {
    private static String mKey = "abcdabcd";

    /**
     * 加密
     *
     * @param txt
     * @return
     */
    public static String desEncode(String txt, String key) {
        // A whitespace-only key counts as missing, so the text passes through unencrypted.
        if (key == null || key.trim().equalsIgnoreCase("")) {
            return txt;
        }
        try {
            return DES.encryptDES(txt, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * 解密
     *
     * @param txt
     * @return
     */
    public static String desDecode(String txt, String key) {
        if (TextUtils.isEmpty(txt) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            return DES.decryptDES(txt, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 获取解密的log文件
     *
     * @param encodeFile
     * @return
     */
    public static File getDecodeFile(File encodeFile, String key) {
        // encodeFile must be non-null; a missing file or empty key yields null.
        if (!encodeFile.exists() || TextUtils.isEmpty(key)) {
            return null;
        }
        File saveDir = encodeFile.getParentFile();
        // The output sits beside the source, e.g. app.log gives decode_app.log, and FileWriter
        // overwrites any earlier copy.
        File toFile = new File(saveDir, "decode_" + encodeFile.getName());

        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(encodeFile));
            writer = new BufferedWriter(new FileWriter(toFile));
            String txt = "";
            while ((txt = reader.readLine()) != null) {
                // readLine strips line breaks and append adds none, so decoded lines are joined
                // with no separator; a line that fails to decode adds an empty string.
                writer.append(desDecode(txt, key));
            }
            writer.flush();
            return toFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, so any read or write failure gives null.
        return null;
    }
}

package com.qiyukf.module.log.encrypt.des;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) of one log line: the first 8 bytes of the key are both key and IV,
 * and the cipher text is one line of Base64.
 */
public class DES {

    public static String encryptDES(String txt, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(txt.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptDES(String txt, String key) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(txt, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }
}

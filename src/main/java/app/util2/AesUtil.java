/*
 * Encrypts text to an uppercase hex string and decrypts it back, using AES in CBC mode with PKCS5
 * padding and the same constant IV in both directions, so decrypt only undoes what encrypt
 * produced with the same key. The public methods convert between UTF-8 text and hex around the
 * private byte-level cipher calls, and failures are printed and turned into a null result rather
 * than thrown.
 */
package app.util2;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description: AES加解密
 */

public class AesUtil {

    /**
     * 字节数组转换为16进制字符串
     * @param bytes
     * @return String
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, printed as "ff"; a
            // one-digit result such as "a" is padded to "0a", and upper-casing gives "0A".
            String hexString = Integer.toHexString(aByte & 0xFF);
            if (hexString.length() == 1) builder.append('0');
            builder.append(hexString);
        }
        return builder.toString().toUpperCase();
    }

    /**
     * 解密
     *
     * @param secretKey secretKey密匙
     * @param string    待解密的字符串
     * @return String 解密后的字符串
     */
    public static String decrypt(String secretKey, String string) {
        byte[] bytes = null;
        try {
            // A non-hex character makes parseInt throw before bytes is assigned, so bytes stays
            // null and the method returns null.
            bytes = hexToBytes(string);
            bytes = decryptBytes(secretKey, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bytes == null) return null;

        String value = null;
        try {
            value = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 解密成字节数组
     *
     * @param secretKey secretKey密匙
     * @param bytes     数据
     * @return byte[]
     * @throws Exception
     */
    private static byte[] decryptBytes(String secretKey, byte[] bytes) throws Exception {
        String iv = "0102030405060708";
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        // The key string's bytes are used directly; AES accepts only 16, 24 or 32 bytes, so any
        // other length fails in init and this method returns null.
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据secretKey将string字符串加密
     *
     * @param secretKey secretKey密匙
     * @param string    待加密的字符串
     * @return String
     */
    public static String encrypt(String secretKey, String string) {
        byte[] bytes = null;
        try {
            bytes = string.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bytes = encryptBytes(secretKey, bytes);
        // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input yields 16 cipher bytes (32
        // hex chars) and a 16-byte input yields 32 bytes (64 hex chars).
        return bytes != null ? toHex(bytes) : null;
    }

    /**
     * 根据secretKey加密
     *
     * @param secretKey secretKey密匙
     * @param bytes     需要加密的数据
     * @return byte[]
     */
    private static byte[] encryptBytes(String secretKey, byte[] bytes) {
        String iv = "0102030405060708";
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 16进制字符串转换为字节数组
     *
     * @param str str
     * @return byte[]
     */
    private static byte[] hexToBytes(String str) {
        // Null or one-character input gives an empty array, and an odd length drops the last
        // character, e.g. "abc" decodes only "ab". Lower-casing lets the upper-case output of
        // toHex parse the same way.
        if (str == null || str.length() < 2) return new byte[0];
        str = str.toLowerCase();
        //每两个16进制字符对应一个字节
        int l = str.length() / 2;
        byte[] result = new byte[l];
        for (int i = 0; i < l; ++i) {
            String t = str.substring(2 * i, 2 * i + 2);
            result[i] = (byte) (Integer.parseInt(t, 16) & 0xff);
        }
        return result;
    }
}

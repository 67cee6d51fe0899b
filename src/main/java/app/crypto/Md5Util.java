/*
 * Computes MD5 digests as hex text through HexUtil.toHex for a byte array, a file's contents or a
 * UTF-8 string. md5 and md5String turn failures into RuntimeException, while md5File prints the
 * stack trace and returns null.
 */
package app.crypto;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public class Md5Util {

    public static String md5(byte[] bytes) {
        String md5 = null;
        try {
            // The whole array is hashed in one digest call, so the same bytes always give the same
            // hex, whether they come from here or from md5String.
            byte[] result = MessageDigest.getInstance("MD5").digest(bytes);
            md5 = HexUtil.toHex(result);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return md5;
    }

    public static String md5File(String file) {
        String md5 = null;
        MessageDigest digest = null;
        BufferedInputStream in = null;

        byte buffer[] = new byte[4096];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(file));
            // Reads 4096-byte chunks and feeds only the len bytes actually read, so a large file
            // is never held in memory at once; read returns -1 at end of stream, which stops the
            // loop.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();

            md5 = HexUtil.toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    /**
     *
     * @param source 需要摘要的字符串
     * @return MD5字符串,输入为空时返回null
     *
     */
    public static String md5String(String source) {
        // The blank test trims, but the untrimmed text is hashed: "  " gives null, while " a" is
        // hashed with its leading space.
        if ((source == null) || (source.trim().length() < 1)) {
            return null;
        }

        String md5 = null;
        try {
            md5 = md5(source.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return md5;
    }
}

/*
 * Encrypts a byte range with an RSA public key by splitting it into blocks that fit PKCS#1 v1.5
 * padding and concatenating the ciphertext blocks. An invalid range or any exception returns null.
 */
package app.crypto2;

import java.security.PublicKey;

import javax.crypto.Cipher;

public class RsaEncryptor {
    private static final int PUBLIC_KEY_LEN = 1024;

    public static byte[] encrypt(PublicKey publicKey, byte[] target, int offset, int length) {

        if (target == null || offset < 0 || length < 0 || offset + length > target.length) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // A 1024-bit key gives 128-byte blocks, and padding takes 11 bytes, leaving 117 input
            // bytes per block. For example, 300 bytes become 3 blocks (117, 117, 66) and a
            // 384-byte result.
            int blockSize = PUBLIC_KEY_LEN / 8;
            int maxEncryptSize = blockSize - 11;
            int maxEncryptCount = (length - 1) / maxEncryptSize + 1;

            byte[] result = new byte[maxEncryptCount * blockSize];
            int resultOffset = 0;
            int block = 0;
            int end = offset + length;

            while (offset < end) {
                int toEncrypt = Math.min(length - block * maxEncryptSize, maxEncryptSize);
                byte[] data = cipher.doFinal(target, offset, toEncrypt);

                System.arraycopy(data, 0, result, resultOffset, data.length);
                offset += toEncrypt;
                resultOffset += blockSize;
                block++;
            }

            return result;

        } catch (Exception e) {
            return null;
        }

    }
}

/*
 * Implements RC4: the constructor runs key scheduling over a 256-byte permutation, and transform
 * XORs data in place with the keystream. The permutation and the i and j indices persist between
 * calls, so successive transform calls continue one keystream. Encrypting and decrypting are the
 * same operation, and both need an instance built from the same key that has already processed the
 * same number of bytes.
 */
package app.crypto2;

import java.security.SecureRandom;

/**
 * 流密码
 * RC4是一种流加密算法，密钥长度可变。
 * 它加解密使用相同的密钥，因此也属于对称加密算法。
 * 它是密钥长度可变的流密码，以字节为单位进行运算。
 */
public class Rc4Cipher {
    /**
     * Permutation of 0..255 stored as bytes and always read through & 0xFF.
     */
    private byte[] state;
    private int i;
    private int j;

    public Rc4Cipher(byte[] key) throws NullPointerException {
        this.state = new byte[256];

        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }

        this.i = 0;
        this.j = 0;

        // Checked after state is filled; a null or empty key throws NullPointerException.
        if (key == null || key.length == 0) {
            throw new NullPointerException();
        }

        int keyIndex = 0;
        int stateIndex = 0;

        for (int i = 0; i < 256; i++) {
            int j = (key[keyIndex] & 0xFF);
            int stmp = (state[i] & 0xFF);
            stateIndex = (stateIndex + j + stmp) & 0xFF;
            state[i] = state[stateIndex];
            state[stateIndex] = (byte) stmp;
            // Cycles through the key; for example, a 16-byte key is used 16 times over the 256
            // rounds.
            if (++keyIndex >= key.length) {
                keyIndex %= key.length;
            }
        }
    }

    public static byte[] generateKey() {
        byte[] seed = SecureRandom.getSeed(32);
        SecureRandom sr = new SecureRandom(seed);
        byte[] key = new byte[16];
        sr.nextBytes(key);
        return key;
    }

    private byte nextKeystreamByte(byte value) {
        i = (i + 1) & 0xFF;
        int l = (state[i] & 0xFF);
        j = (j + l) & 0xFF;
        int m = (state[j] & 0xFF);

        state[i] = (byte) m;
        state[j] = (byte) l;

        m = (l + m) & 0xFF;
        m = (state[m] & 0xFF);

        return (byte) (value ^ (byte) m);
    }

    /**
     * Any range outside pBytes throws IllegalArgumentException; length 0 changes nothing and does
     * not advance the keystream.
     */
    public void transform(byte[] pBytes, int offset, int length) {
        if (pBytes == null || offset < 0 || length < 0 || offset + length > pBytes.length) {
            throw new IllegalArgumentException("illegal rc4 transform arguments");
        }

        int i = offset;
        int end = offset + length;

        while (i < end) {
            pBytes[i] = this.nextKeystreamByte(pBytes[i]);
            i++;
        }
    }
}

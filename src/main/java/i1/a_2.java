package i1;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import transform.Key;

/**
 * Single shared instance that writes nothing into the digest, so any hash it feeds stays
 * unchanged.
 */
public final class a_2 implements Key {

    private static final a_2 a = new a_2();

    public static a_2 b() {
        return a;
    }

    private a_2() {
        // Private constructor.
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // Do nothing.
    }
}

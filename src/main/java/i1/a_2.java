package i1;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import transform.c_2;

/**
 * Single shared instance that writes nothing into the digest, so any hash it feeds stays
 * unchanged.
 */
public final class a_2 implements c_2 {

    private static final a_2 a = new a_2();

    public static a_2 b() {
        return a;
    }

    private a_2() {
        // Private constructor.
    }

    @Override
    public void a(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // Do nothing.
    }
}

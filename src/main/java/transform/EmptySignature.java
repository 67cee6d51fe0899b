/*
 * Singleton Key whose updateDiskCacheKey writes nothing into the digest, so it adds no bytes to a
 * disk cache key. obtain returns the one shared instance, and the private constructor keeps other
 * code from creating more.
 */
package transform;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public final class EmptySignature implements Key {

    private static final EmptySignature EMPTY_KEY = new EmptySignature();

    public static EmptySignature obtain() {
        return EMPTY_KEY;
    }

    private EmptySignature() {
        // Private constructor.
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // Do nothing.
    }
}

package transform;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A contract for cache keys: each key writes its identity into a MessageDigest for the disk cache,
 * and also declares equals and hashCode.
 */
public interface Key {

    /**
     * Cache使用
     */
    void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;

    boolean equals(Object o);

    int hashCode();
}

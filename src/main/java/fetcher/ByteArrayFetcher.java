/*
 * Serves an in-memory byte array as a stream. Each loadData wraps the same array in a fresh
 * ByteArrayInputStream, so there is nothing to release or cancel, and the id is whatever the
 * caller passed.
 */
package fetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import load.FetchOptions;

public class ByteArrayFetcher
implements DataFetcher<InputStream> {
    private final byte[] data;
    private final String id;

    public ByteArrayFetcher(byte[] data, String id) {
        this.data = data;
        this.id = id;
    }

    public void cleanup() {
    }

    @Override
    public InputStream loadData(FetchOptions fetchOptions) {
        return new ByteArrayInputStream(this.data);
    }

    public void cancel() {
    }

    public String getId() {
        return this.id;
    }
}

/*
 * Model loader for byte-array images: each load request gets a ByteArrayFetcher over the given
 * array and this loader's content type, and width and height are ignored. The nested factory
 * creates a new loader on every build call through the no-argument constructor and holds nothing
 * to release.
 */
package app.image.loader;

import android.content.Context;

import java.io.InputStream;

import fetcher.ByteArrayFetcher;
import fetcher.DataFetcher;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

public class ByteArrayLoader implements ModelLoader<byte[], InputStream> {
    private final String contentType;

    public ByteArrayLoader() {
        this("");
    }

    @Override
    public DataFetcher<InputStream> buildLoadData(final byte[] model, int width, int height) {
        return new ByteArrayFetcher(model, contentType);
    }

    @Deprecated
    public ByteArrayLoader(String contentType) {
        this.contentType = contentType;
    }

    /**
     * factory
     */
    public static class ByteArrayLoaderFactory implements ModelLoaderFactory<byte[], InputStream> {

        @Override
        public ModelLoader<byte[], InputStream> build(Context context, MultiModelLoaderFactory factory) {
            return new ByteArrayLoader();
        }

        @Override
        public void teardown() {
        }
    }
}

/*
 * Builds a UrlFetcher for each Model and can route it through a ModelCache, so that a model the
 * cache already holds is replaced by the stored instance. Every loader built by one factory shares
 * that factory's cache. The no-argument constructor skips caching.
 */
package app.image.loader;

import android.content.Context;

import java.io.InputStream;

import fetcher.DataFetcher;
import fetcher.UrlFetcher;
import model.Model;
import model.ModelCache;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

public class UrlStreamLoader implements ModelLoader<Model, InputStream> {
    private final ModelCache<Model, Model> cache;

    public UrlStreamLoader() {
        this(null);
    }

    public UrlStreamLoader(ModelCache<Model, Model> cache) {
        this.cache = cache;
    }

    @Override
    public DataFetcher<InputStream> buildLoadData(Model model, int width, int height) {
        Model toFetch = model;
        // Width and height are ignored, and entries are keyed by the model with zero size. On a
        // miss, the model is stored as its own value and fetched as given.
        if (cache != null) {
            Model cached = cache.get(model, 0, 0);
            if (cached == null) {
                cache.put(model, 0, 0, model);
            } else {
                toFetch = cached;
            }
        }

        return new UrlFetcher(toFetch);
    }

    /**
     * factory
     */
    public static class UrlStreamLoaderFactory implements ModelLoaderFactory<Model, InputStream> {
        /**
         * Created once per factory instance and handed to every loader that factory builds.
         */
        private final ModelCache<Model, Model> cache = new ModelCache<>(500);

        @Override
        public ModelLoader<Model, InputStream> build(Context context, MultiModelLoaderFactory factory) {
            return new UrlStreamLoader(cache);
        }

        @Override
        public void teardown() {

        }
    }
}

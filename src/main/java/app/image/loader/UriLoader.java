/*
 * Uri loader for InputStream data built on ContextLoader, which receives the context and a
 * Model-to-InputStream loader taken from the MultiModelLoaderFactory. Its two hooks choose the
 * fetcher: a String model is opened as an asset through the application context's AssetManager,
 * and a Uri model is opened through UriFetcher with the context. The factory creates a new loader
 * per build and holds nothing to release.
 */
package app.image.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import fetcher.AssetFetcher;
import fetcher.DataFetcher;
import fetcher.UriFetcher;
import model.ContextLoader;
import model.Model;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

public class UriLoader extends ContextLoader<InputStream> {

    public UriLoader(Context context, ModelLoader<Model, InputStream> modelLoader) {
        super(context, modelLoader);
    }

    @Override
    protected DataFetcher<InputStream> buildStringFetcher(Context context, String model) {
        return new AssetFetcher(context.getApplicationContext().getAssets(), model);
    }

    @Override
    protected DataFetcher<InputStream> buildUriFetcher(Context context, Uri model) {
        return new UriFetcher(context, model);
    }

    /**
     * factory
     */
    public static class UriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(Context context, MultiModelLoaderFactory factory) {
            return new UriLoader(context, factory.build(Model.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}

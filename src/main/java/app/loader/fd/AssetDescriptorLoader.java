/*
 * Supplies ParcelFileDescriptor fetchers for Uri models. String models are opened from the app's
 * assets, Uri models go through ContentUriFetcher, and a UrlModel loader is handed to the base
 * class. MultiTypeBaseLoader decides which builder runs. The nested factory builds the loader from
 * the shared registry.
 */
package app.loader.fd;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import fetcher.AssetFetcher;
import fetcher.ContentUriFetcher;
import fetcher.DataFetcher;

import app.loader.model.ModelLoader;
import app.loader.model.ModelLoaderFactory;
import app.loader.model.MultiModelLoaderFactory;
import app.loader.model.MultiTypeBaseLoader;
import app.loader.model.UrlModel;

public class AssetDescriptorLoader extends MultiTypeBaseLoader<ParcelFileDescriptor> {
    public AssetDescriptorLoader(Context context, ModelLoader<UrlModel, ParcelFileDescriptor> urlLoader) {
        super(context, urlLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> buildStringFetcher(Context context, String model) {
        // The AssetManager comes from the application context, and only that manager is passed to
        // the fetcher.
        AssetManager assets = context.getApplicationContext().getAssets();
        return new AssetFetcher(assets, model);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> buildUriFetcher(Context context, Uri uri) {
        return new ContentUriFetcher(context, uri);
    }

    public static class AssetDescriptorLoaderFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context, MultiModelLoaderFactory factories) {
            // Fetches the UrlModel-to-ParcelFileDescriptor loader from the registry each time a
            // loader is built.
            return new AssetDescriptorLoader(context, factories.buildLoader(UrlModel.class, ParcelFileDescriptor
                    .class));
        }

        /**
         * Nothing to release, because the factory keeps no state.
         */
        @Override
        public void teardown() {

        }
    }
}

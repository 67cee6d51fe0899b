/*
 * Serves Integer models by passing the context and a Uri-to-InputStream loader to
 * ResourceUriLoader; the loader is looked up in the MultiModelLoaderFactory at build time. Each
 * build creates a fresh loader, the factory holds no state, and its teardown does nothing.
 */
package app.image.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;
import model.ResourceUriLoader;

public class IntegerLoader extends ResourceUriLoader<InputStream> {

    public IntegerLoader(Context context, ModelLoader<Uri, InputStream> uriLoader) {
        super(context, uriLoader);
    }

    /**
     * factory
     */
    public static class IntegerLoaderFactory implements ModelLoaderFactory<Integer, InputStream> {

        @Override
        public ModelLoader<Integer, InputStream> build(Context context, MultiModelLoaderFactory factory) {
            return new IntegerLoader(context, factory.build(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {

        }
    }
}

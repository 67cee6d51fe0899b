/*
 * Serves String models by passing a Uri-to-InputStream loader to DelegatingStringLoader; the
 * loader is looked up in the MultiModelLoaderFactory on each build. The factory is stateless,
 * creates a new loader per build, and releases nothing in teardown.
 */
package app.image.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import model.DelegatingStringLoader;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

public class StringLoader extends DelegatingStringLoader<InputStream> {
    public StringLoader(ModelLoader<Uri, InputStream> uriLoader) {
        super(uriLoader);
    }

    /**
     * factory
     */
    public static class StringLoaderFactory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(Context context, MultiModelLoaderFactory factory) {
            return new StringLoader(factory.build(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {

        }
    }
}

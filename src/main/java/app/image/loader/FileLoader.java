/*
 * Serves File models by passing a Uri-to-InputStream loader to DelegatingLoader; the factory looks
 * that loader up in the MultiModelLoaderFactory on each build. File loading therefore depends on
 * the Uri loader registered there. The factory keeps no state, and its teardown does nothing.
 */
package app.image.loader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

import model.DelegatingLoader;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

public class FileLoader extends DelegatingLoader<InputStream>{

    public FileLoader(ModelLoader<Uri, InputStream> uriLoader) {
        super(uriLoader);
    }

    /**
     * factory
     */
    public static class FileLoaderFactory implements ModelLoaderFactory<File, InputStream> {

        @Override
        public ModelLoader<File, InputStream> build(Context context, MultiModelLoaderFactory factory) {
            return new FileLoader(factory.build(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {

        }
    }
}

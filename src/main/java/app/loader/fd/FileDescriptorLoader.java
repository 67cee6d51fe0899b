/*
 * Serves ParcelFileDescriptor requests for File models by wrapping, in a UriBaseLoader, the loader
 * that the registry holds for Uri models. The factory builds one from the registry on demand.
 */
package app.loader.fd;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

import app.loader.model.ModelLoader;
import app.loader.model.ModelLoaderFactory;
import app.loader.model.MultiModelLoaderFactory;
import app.loader.model.UriBaseLoader;

public class FileDescriptorLoader extends UriBaseLoader<ParcelFileDescriptor> {
    public FileDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    public static class FileDescriptorLoaderFactory implements ModelLoaderFactory<File, ParcelFileDescriptor> {

        @Override
        public ModelLoader<File, ParcelFileDescriptor> build(Context context, MultiModelLoaderFactory factories) {
            return new FileDescriptorLoader(factories.buildLoader(Uri.class, ParcelFileDescriptor.class));
        }

        /**
         * Nothing to release, because the factory keeps no state.
         */
        @Override
        public void teardown() {

        }
    }
}

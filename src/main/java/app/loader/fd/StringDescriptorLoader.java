/*
 * Serves ParcelFileDescriptor requests for String models by wrapping, in a StringUriBaseLoader,
 * the registry's loader for Uri models. The factory builds one on demand.
 */
package app.loader.fd;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.loader.model.ModelLoader;
import app.loader.model.ModelLoaderFactory;
import app.loader.model.MultiModelLoaderFactory;
import app.loader.model.StringUriBaseLoader;

public class StringDescriptorLoader extends StringUriBaseLoader<ParcelFileDescriptor> {
    public StringDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    public static class StringDescriptorLoaderFactory implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(Context context, MultiModelLoaderFactory factories) {
            return new StringDescriptorLoader(factories.buildLoader(Uri.class, ParcelFileDescriptor.class));
        }

        /**
         * Nothing to release, because the factory keeps no state.
         */
        @Override
        public void teardown() {

        }
    }
}

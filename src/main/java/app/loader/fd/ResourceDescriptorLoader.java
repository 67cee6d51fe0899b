/*
 * Serves ParcelFileDescriptor requests for Integer models through ContextUriBaseLoader, which gets
 * a Context along with the registry's loader for Uri models. The factory builds one on demand.
 */
package app.loader.fd;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.loader.model.ContextUriBaseLoader;
import app.loader.model.ModelLoader;
import app.loader.model.ModelLoaderFactory;
import app.loader.model.MultiModelLoaderFactory;

public class ResourceDescriptorLoader extends ContextUriBaseLoader<ParcelFileDescriptor> {
    public ResourceDescriptorLoader(Context context, ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(context, uriLoader);
    }

    public static class ResourceDescriptorLoaderFactory implements ModelLoaderFactory<Integer, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Integer, ParcelFileDescriptor> build(Context context, MultiModelLoaderFactory factories) {
            return new ResourceDescriptorLoader(context, factories.buildLoader(Uri.class, ParcelFileDescriptor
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

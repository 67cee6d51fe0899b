/*
 * Opens a resource from the app's assets for loading. Subclasses supply openAsset and close, and
 * this class keeps the opened object so cleanup can close it after loadData. The id is the asset
 * path, and cancel does nothing.
 */
package fetcher;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import load.FetchOptions;

public abstract class AssetFetcher<T>
implements DataFetcher<T> {
    private final AssetManager assetManager;
    private final String assetPath;
    /**
     * Null until loadData succeeds, so cleanup before loading or after a failed open does nothing.
     */
    private T data;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    protected abstract T openAsset(AssetManager assetManager, String assetPath) throws IOException;

    protected abstract void close(T data) throws IOException;

    public T loadData(FetchOptions fetchOptions) throws Exception {
        this.data = this.openAsset(this.assetManager, this.assetPath);
        return this.data;
    }

    public void cleanup() {
        if (this.data == null) {
            return;
        }
        try {
            this.close(this.data);
        }
        catch (IOException iOException) {
            // Close failures are only logged, at verbose level (2), and are never rethrown.
            if (Log.isLoggable("AssetUriFetcher", 2)) {
                Log.v("AssetUriFetcher", "Failed to close data", iOException);
            }
        }
    }

    public void cancel() {
    }

    public String getId() {
        return this.assetPath;
    }
}

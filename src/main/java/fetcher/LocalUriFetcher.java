/*
 * Loads a URI through the ContentResolver. The final loadData passes the URI to the subclass's
 * openUri and stores the result so cleanup can hand it to close. The id is the URI string, and
 * cancel does nothing.
 */
package fetcher;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import load.FetchOptions;

public abstract class LocalUriFetcher<T>
implements DataFetcher<T> {
    private final Context context;
    private final Uri uri;
    private T data;

    public LocalUriFetcher(Context context, Uri uri) {
        // Keeps the application context rather than the caller's, so the fetcher does not hold on
        // to a shorter-lived context.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    protected abstract T openUri(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

    protected abstract void close(T data) throws IOException;

    public final T loadData(FetchOptions fetchOptions) throws Exception {
        ContentResolver contentResolver = this.context.getContentResolver();
        this.data = this.openUri(this.uri, contentResolver);
        return this.data;
    }

    public void cleanup() {
        // Null when loadData never ran or openUri threw, and then there is nothing to close.
        if (this.data != null) {
            try {
                this.close(this.data);
            }
            catch (IOException iOException) {
                if (Log.isLoggable("LocalUriFetcher", 2)) {
                    Log.v("LocalUriFetcher", "failed to close data", iOException);
                }
            }
        }
    }

    public void cancel() {
    }

    public String getId() {
        return this.uri.toString();
    }
}

package app.util2;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.qiyukf.desk.model.media.SelectedMediaItem;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picking files and media through the system pickers, and reading what was picked: its uris,
 * name, size and video length, and a local copy in the app's storage.
 */
public final class MediaUtils {

    private static final String EXTRA_PICK_MAX = "android.provider.extra.PICK_IMAGES_MAX";

    public interface FileCallback {
        void onResult(File file);
    }

    public interface ItemsCallback {
        void onResult(ArrayList<SelectedMediaItem> items);
    }

    public static Intent createFilePickIntent(boolean multiple) {
        return createFilePickIntentForMimeTypes(multiple, null);
    }

    /**
     * Any file when no types are given, else files of those MIME types ("image/*" ...).
     */
    public static Intent createFilePickIntentForMimeTypes(boolean multiple, String[] mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (mimeTypes != null && mimeTypes.length > 0) {
            if (mimeTypes.length == 1) {
                intent.setType(mimeTypes[0]);
            } else {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }

    public static Intent createVideoPickIntent(boolean multiple, int maxCount) {
        Intent intent = createFilePickIntentForMimeTypes(multiple, new String[]{"video/*"});
        intent.putExtra(EXTRA_PICK_MAX, maxCount);
        return intent;
    }

    /**
     * The picked uris, from the result's clip data or its data, at most max of them.
     */
    public static List<Uri> extractUris(Context context, Intent data, int max) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < max; i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null && max > 0) {
            uris.add(data.getData());
        }
        return uris;
    }

    public static String getDisplayName(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        return TextUtils.isEmpty(name) ? uri.getLastPathSegment() : name;
    }

    /**
     * The size in bytes, or 0 when the provider does not tell.
     */
    public static long getFileSize(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        String size = queryColumn(context, uri, OpenableColumns.SIZE);
        try {
            return size == null ? 0 : Long.parseLong(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return OpenableColumns.DISPLAY_NAME.equals(column) ? new File(uri.getPath()).getName() : null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider that can't answer gives no value
        }
        return null;
    }

    /**
     * A video's length in milliseconds, 0 when it can't be read.
     */
    public static long getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return parseDuration(retriever);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    public static long getVideoDurationFromPath(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return parseDuration(retriever);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static long parseDuration(MediaMetadataRetriever retriever) {
        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return value == null ? 0 : Long.parseLong(value);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing held
        }
    }

    /**
     * Copies the content to a new file of the storage type, under its own name in a folder of its
     * own (callers show the file's name); null when that fails.
     */
    public static File resolveFileFromUri(Context context, Uri uri, StorageType type) {
        String name = getDisplayName(context, uri);
        name = name == null ? null : new File(name).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "file";
        }
        String path = FileStorage.getWritePath(UUID.randomUUID().toString().replace("-", "")
                + File.separator + (name == null ? "file" : name), type);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                file.delete();
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    /**
     * resolveFileFromUri off the main thread; the callback gets the file, or null, on the main
     * thread.
     */
    public static AsyncTask<Void, Void, File> resolveFileAsync(Context context, final Uri uri, final StorageType type,
                                                               final FileCallback callback) {
        final Context app = context.getApplicationContext();
        return new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return resolveFileFromUri(app, uri, type);
            }

            @Override
            protected void onPostExecute(File file) {
                callback.onResult(file);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The picked files (at most max) as attachment items with name, size and MIME type, read off
     * the main thread; the callback runs on the main thread unless the task was cancelled.
     */
    public static AsyncTask<Void, Void, ArrayList<SelectedMediaItem>> resolveFilesAsync(Context context, final Intent data,
                                                                                       final int max, final ItemsCallback callback) {
        final Context app = context.getApplicationContext();
        return new AsyncTask<Void, Void, ArrayList<SelectedMediaItem>>() {
            @Override
            protected ArrayList<SelectedMediaItem> doInBackground(Void... voids) {
                ArrayList<SelectedMediaItem> items = new ArrayList<>();
                for (Uri uri : extractUris(app, data, max)) {
                    items.add(new SelectedMediaItem(uri, app.getContentResolver().getType(uri),
                            getDisplayName(app, uri), getFileSize(app, uri)));
                }
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList<SelectedMediaItem> items) {
                callback.onResult(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static AsyncTask<Void, Void, ArrayList<SelectedMediaItem>> extractUrisAsync(Context context, Intent data,
                                                                                      int max, ItemsCallback callback) {
        return resolveFilesAsync(context, data, max, callback);
    }
}

/*
 * Saves bitmaps and files into the shared Pictures or Movies collections through MediaStore,
 * writes a bitmap to a plain File, copies a file into a content Uri, and builds a create-document
 * intent. Each blocking method returns a boolean; its Async twin runs it on one shared background
 * thread, so queued saves run one at a time in order, then posts the result to the main thread.
 * MediaStore saves insert a row marked pending, stream the data, clear the flag in a finally block
 * and delete the row if anything failed.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 通用工具类：
 * 1. 将 Bitmap 或文件保存到 Pictures / Movies 目录或目标文件
 * 2. 将文件复制到目标 Uri
 */
public final class MediaSaver {

    /**
     * Receives the outcome on the main thread, once per Async call; a task that throws is reported
     * as false.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    private interface BoolTask {
        boolean run();
    }

    /**
     * A single worker thread serializes all saves across callers, so a long copy delays later
     * requests.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True only when both the device and the app's targetSdkVersion are at least Q; e.g. a device
     * on API 30 running an app that targets 28 gets false, and every MediaStore save then fails
     * fast.
     */
    public static boolean supportsScopedStorage(Context context) {
        return VersionUtil.isSdkAtLeast(context, Build.VERSION_CODES.Q);
    }

    private static void runAsync(BoolTask task, ResultCallback callback) {
        executor.execute(() -> runTaskAndNotify(task, callback));
    }

    /**
     * 将 Bitmap 插入到 Pictures 目录
     *
     * @param context     上下文环境
     * @param bitmap      需要保存的 Bitmap
     * @param displayName 显示名称（如 IMG_202406112345.jpg）
     * @return 是否保存成功
     */
    public static boolean insertBitmapToPictures(Context context, Bitmap bitmap, String displayName) {
        // A recycled bitmap can no longer be compressed, so it is rejected before any MediaStore
        // row is created.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        if (!supportsScopedStorage(context)) {
            return false;
        }

        // The MIME type is fixed to JPEG to match the compress format below; displayName is stored
        // as given.
        ContentValues values = buildMediaValues(displayName, "image/jpeg", Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try {
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    // Quality 90; a null stream or a failed compress is turned into an exception
                    // so the outer catch removes the half-written row.
                    if (outputStream == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                        throw new IOException("Failed to save bitmap");
                    }
                }
            } finally {
                // Runs before the outer catch, so the pending flag is cleared even on failure and
                // the row is then deleted; if the update itself throws, the row is deleted too.
                clearPendingFlag(resolver, uri);
            }
            return true;
        } catch (Exception ignored) {
            // uri is still null when insert itself threw, and deleteUri skips null.
            deleteUri(context, uri);
            return false;
        }
    }

    public static void saveBitmapToPicturesAsync(Context context, Bitmap bitmap, String displayName, ResultCallback callback) {
        runAsync(() -> insertBitmapToPictures(context, bitmap, displayName), callback);
    }

    /**
     * 将 Bitmap 写入到目标文件路径
     *
     * @param bitmap 源 Bitmap
     * @param destFile 目标文件
     * @return 是否写入成功
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, File destFile) {
        if (bitmap == null || bitmap.isRecycled() || destFile == null) {
            return false;
        }

        File parent = destFile.getParentFile();
        // Missing parent directories are created first; the save fails if they cannot be.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }

        try (OutputStream outputStream = new FileOutputStream(destFile)) {
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            if (!success) {
                // A failed compress or write deletes the partial file so no truncated JPEG
                // remains.
                destFile.delete();
            }
            return success;
        } catch (Exception ignored) {
            destFile.delete();
            return false;
        }
    }

    public static void saveBitmapToFileAsync(Bitmap bitmap, File destFile, ResultCallback callback) {
        runAsync(() -> writeBitmapToFile(bitmap, destFile), callback);
    }

    /**
     * 将文件复制到目标 Uri。
     */
    public static boolean copyFileToUri(Context context, File sourceFile, Uri destUri) {
        // Unlike the MediaStore paths there is no API-level check here, because the destination
        // Uri is supplied by the caller.
        if (context == null || sourceFile == null || !sourceFile.exists() || destUri == null) {
            return false;
        }

        try (InputStream inputStream = new FileInputStream(sourceFile);
             OutputStream outputStream = context.getContentResolver().openOutputStream(destUri)) {
            if (outputStream == null) {
                return false;
            }

            // Copies in 8 KB chunks; e.g. a 20,000-byte file is read as 8192, 8192 and 3616 bytes
            // before read returns -1.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void copyFileToUriAsync(Context context, File sourceFile, Uri destUri, ResultCallback callback) {
        runAsync(() -> copyFileToUri(context, sourceFile, destUri), callback);
    }

    public static boolean saveFileToPictures(Context context, File sourceFile, String displayName, String mimeType) {
        if (!supportsScopedStorage(context)) {
            return false;
        }
        // mimeType is stored as given and is not checked against the image collection.
        return insertAndCopyMedia(context, sourceFile, displayName, mimeType,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES);
    }

    public static void saveFileToPicturesAsync(Context context, File sourceFile, String displayName, String mimeType, ResultCallback callback) {
        runAsync(() -> saveFileToPictures(context, sourceFile, displayName, mimeType), callback);
    }

    public static boolean saveFileToMovies(Context context, File sourceFile, String displayName, String mimeType) {
        if (!supportsScopedStorage(context)) {
            return false;
        }
        // Same path as saveFileToPictures but targets the video collection and the Movies folder.
        return insertAndCopyMedia(context, sourceFile, displayName, mimeType,
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES);
    }

    public static void saveFileToMoviesAsync(Context context, File sourceFile, String displayName, String mimeType, ResultCallback callback) {
        runAsync(() -> saveFileToMovies(context, sourceFile, displayName, mimeType), callback);
    }

    /**
     * 创建系统文件选择器，供用户显式指定目标文件位置
     */
    public static Intent createDocumentIntent(String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty or null MIME type falls back to the generic application/octet-stream type.
        intent.setType(TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        putInitialUri(intent, mimeType);
        return intent;
    }

    private static ContentValues buildMediaValues(String displayName, String mimeType, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH and IS_PENDING exist only from Q; IS_PENDING = 1 hides the item from other
        // apps until clearPendingFlag sets it back to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1);
        }
        return values;
    }

    private static void clearPendingFlag(ContentResolver resolver, Uri uri) {
        // No-op before Q, where the flag was never set, and when insert produced no Uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || uri == null) {
            return;
        }

        ContentValues updateValues = new ContentValues();
        updateValues.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, updateValues, null, null);
    }

    private static void deleteUri(Context context, Uri uri) {
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }

    private static void putInitialUri(Intent intent, String mimeType) {
        // EXTRA_INITIAL_URI is available from API 26 (O); earlier versions, and calls without a
        // MIME type, get no starting folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || TextUtils.isEmpty(mimeType)) {
            return;
        }

        String publicDirectory = null;
        // e.g. "image/png" starts the picker in "primary:Pictures" and "video/mp4" in
        // "primary:Movies" on the external storage documents provider; other types such as
        // "application/pdf" add no extra.
        if (mimeType.startsWith("image/")) {
            publicDirectory = Environment.DIRECTORY_PICTURES;
        } else if (mimeType.startsWith("video/")) {
            publicDirectory = Environment.DIRECTORY_MOVIES;
        }

        if (!TextUtils.isEmpty(publicDirectory)) {
            intent.putExtra(android.provider.DocumentsContract.EXTRA_INITIAL_URI,
                    android.provider.DocumentsContract.buildDocumentUri(
                            "com.android.externalstorage.documents",
                            "primary:" + publicDirectory));
        }
    }

    /**
     * Shared by saveFileToPictures and saveFileToMovies, which have already checked scoped storage
     * support.
     */
    private static boolean insertAndCopyMedia(Context context, File sourceFile, String displayName, String mimeType, Uri contentUri, String relativePath) {
        if (sourceFile == null || !sourceFile.exists()) {
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = buildMediaValues(displayName, mimeType, relativePath);

        Uri uri = null;
        try {
            uri = resolver.insert(contentUri, values);
            if (uri == null) {
                return false;
            }

            try {
                try (InputStream inputStream = new FileInputStream(sourceFile);
                     OutputStream outputStream = resolver.openOutputStream(uri)) {
                    if (outputStream == null) {
                        // Thrown rather than returning false so the catch below deletes the
                        // inserted row.
                        throw new IOException("Failed to open media output stream");
                    }

                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                }
            } finally {
                clearPendingFlag(resolver, uri);
            }

            return true;
        } catch (Exception ignored) {
            deleteUri(context, uri);
            return false;
        }
    }

    private static void runTaskAndNotify(BoolTask task, ResultCallback callback) {
        boolean success = false;
        try {
            // A null task, a false result or an exception all report false.
            success = task != null && task.run();
        } catch (Exception ignored) {
        }
        boolean finalSuccess = success;
        mainHandler.post(() -> notifyResult(callback, finalSuccess));
    }

    private static void notifyResult(ResultCallback callback, boolean success) {
        // With no callback the result is simply dropped.
        if (callback != null) {
            callback.onResult(success);
        }
    }
}

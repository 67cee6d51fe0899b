package app.chat;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.ui.chat.activity.pick.PickImageActivity;

import java.io.File;
import java.util.List;

/**
 * Reads the pictures that PickImageActivity returns and hands each file to a Callback. The app has
 * no separate preview step, so the preview request codes the callers pass are not used, and
 * every picture goes out as picked (not marked original).
 */
public final class MediaResultHandler {

    public interface Callback {
        void onImagePicked(File file, String netPath, boolean isOriginal);
    }

    /** The result of PickImageActivity (camera or album). */
    public static void handlePickResult(Activity activity, Fragment fragment, Intent data, int previewRequestCode, Callback callback) {
        deliver(data, callback);
    }

    /** The result of the step that follows picking; it carries the same file list. */
    public static void handleCaptureResult(Object host, Intent data, int requestCode, int pickRequestCode, Callback callback) {
        deliver(data, callback);
    }

    private static void deliver(Intent data, Callback callback) {
        if (data == null || callback == null) {
            return;
        }
        List<String> paths = data.getStringArrayListExtra(PickImageActivity.EXTRA_FILE_PATHS);
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                callback.onImagePicked(file, null, false);
            }
        }
    }
}

package thumb;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes sure a video message has its thumbnail file: one already saved counts, else a frame of the
 * local video is saved as it.
 */
public final class ThumbValidator {

    /**
     * Whether thumbPath holds a thumbnail after the call. videoPath is the local video; width and
     * height, when known, bound the saved frame.
     */
    public static boolean isValidThumb(String videoPath, String thumbPath, int width, int height) {
        if (thumbPath == null) {
            return false;
        }
        File thumb = new File(thumbPath);
        if (thumb.isFile() && thumb.length() > 0) {
            return true;
        }
        if (videoPath == null || !new File(videoPath).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return false;
            }
            if (width > 0 && height > 0 && (frame.getWidth() > width || frame.getHeight() > height)) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            File parent = thumb.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }
}

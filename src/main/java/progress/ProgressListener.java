package progress;

/**
 * A callback that receives the number of bytes transferred, as a long.
 */
public interface ProgressListener {
    void onProgress(long transferredBytes);
}

package fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moving, copying and deleting files by path; the destination's folder is made when missing.
 */
public class FileOps {

    protected FileOps() {
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Renames src to dst; false when that fails (for example across storage volumes).
     */
    public static boolean moveFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File to = new File(dst);
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        return new File(src).renameTo(to);
    }

    /**
     * Copies src to dst and returns the number of bytes copied, or -1 on failure.
     */
    public static long copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return -1;
        }
        File to = new File(dst);
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return -1;
        }
        long total = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
            }
        } catch (IOException e) {
            to.delete();
            return -1;
        }
        return total;
    }
}

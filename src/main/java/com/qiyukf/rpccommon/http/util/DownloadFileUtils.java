package com.qiyukf.rpccommon.http.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a finished download (its cache file) at a task's path.
 */
public final class DownloadFileUtils {

    public static boolean copyFile(String cachePath, String targetPath) {
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(cachePath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Renames the cache file; across file systems it is copied and then deleted.
     */
    public static boolean moveFile(String cachePath, String targetPath) {
        File cache = new File(cachePath);
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        target.delete();
        if (cache.renameTo(target)) {
            return true;
        }
        boolean copied = copyFile(cachePath, targetPath);
        cache.delete();
        return copied;
    }
}

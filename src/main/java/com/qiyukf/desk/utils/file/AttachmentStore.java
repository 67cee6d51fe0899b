package com.qiyukf.desk.utils.file;

import java.io.File;

import fileutil.FileOps;

/**
 * The IM downloader's name for FileOps: a finished download is moved to, or copied to, the paths
 * that asked for it.
 */
public final class AttachmentStore extends FileOps {

    /**
     * Renames src to dst, or copies and deletes it where a rename can't (another volume).
     */
    public static boolean move(String src, String dst) {
        if (moveFile(src, dst)) {
            return true;
        }
        if (copyFile(src, dst) < 0) {
            return false;
        }
        new File(src).delete();
        return true;
    }

    public static long copy(String src, String dst) {
        return copyFile(src, dst);
    }
}

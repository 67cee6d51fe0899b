package com.qiyukf.desk.util.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import app.BaseApplication;

/**
 * Paths of the app's files: root/folder-of-type/name. The root is the one given to init, or else
 * the app's external files folder, or its internal one when there is no external storage.
 */
public class FileStorage {

    private static String root;

    protected FileStorage() {
    }

    public static synchronized void init(Context context, String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            root = rootPath;
        } else if (context != null) {
            root = defaultRoot(context);
        }
    }

    private static String defaultRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    private static synchronized String getRoot() {
        if (root == null && BaseApplication.getInstance() != null) {
            root = defaultRoot(BaseApplication.getInstance());
        }
        return root;
    }

    /**
     * The type's folder, made when missing; null when it can't be made.
     */
    public static String getDirectory(StorageType type) {
        String base = getRoot();
        if (base == null) {
            return null;
        }
        File dir = new File(base, type.getFolder());
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }

    public static boolean isAvailable() {
        String base = getRoot();
        if (base == null) {
            return false;
        }
        File dir = new File(base);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean isAvailable(StorageType type) {
        String dir = getDirectory(type);
        return dir != null && new File(dir).canWrite();
    }

    /**
     * Where to write a file of this name; null when the folder can't be made.
     */
    public static String getWritePath(String name, StorageType type) {
        String dir = getDirectory(type);
        return dir == null ? null : dir + File.separator + name;
    }

    public static String getPath(String name, StorageType type) {
        return getWritePath(name, type);
    }

    /**
     * The file's path when it exists, else null.
     */
    public static String getReadPath(String name, StorageType type) {
        String path = getWritePath(name, type);
        return path != null && new File(path).exists() ? path : null;
    }

    /**
     * Deletes everything in the type's folder; false when something stayed.
     */
    public static boolean clear(StorageType type) {
        String dir = getDirectory(type);
        return dir == null || deleteChildren(new File(dir));
    }

    private static boolean deleteChildren(File dir) {
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    ok &= deleteChildren(file);
                }
                ok &= file.delete();
            }
        }
        return ok;
    }
}

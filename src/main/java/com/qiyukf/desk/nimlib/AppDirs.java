package com.qiyukf.desk.nimlib;

import android.content.Context;

import java.io.File;

/**
 * SDK 的数据目录(数据库)与缓存目录(公钥等)
 */
public class AppDirs {

    public static String dataDir;

    public static String cacheDir;

    public static void init(Context context) {
        File data = new File(context.getFilesDir(), "nim");
        File cache = new File(context.getCacheDir(), "nim");
        data.mkdirs();
        cache.mkdirs();
        dataDir = data.getAbsolutePath();
        cacheDir = cache.getAbsolutePath();
    }
}

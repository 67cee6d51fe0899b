/*
 * Helpers for log upload: one picks the newest upload archive in a directory, the other parses a
 * time string to epoch milliseconds. Neither throws: the first returns null when nothing
 * qualifies, the second the current time when it cannot parse.
 */
package com.qiyukf.module.log.encrypt.utils;

import android.text.TextUtils;

import com.qiyukf.module.log.encrypt.CommonValues;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogCommon {

    /**
     * 根据传入的路径排序返回最近修改的
     *
     * @param path
     * @return
     */
    public static File getLastModifiedFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File directory = new File(path);
        if (!directory.exists() || !directory.isDirectory()) {
            return null;
        }
        File[] arrays = directory.listFiles();
        List<File> files = new ArrayList<>();

        if (null == arrays || arrays.length == 0) {
            return null;
        }

        for (File file : arrays) {
            String name = file.getName();
            // Candidates need the upload prefix and a .zip ending; listFiles also returns
            // directories, so a directory named that way matches too.
            if (name.startsWith(CommonValues.UPLOAD_PREFIX) && name.endsWith(".zip")) {
                files.add(file);
            }
        }

        if (files.size() == 0) {
            return null;
        } else {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Sorts newest first: times 2000 and 1000 give diff 1000, so the result is -1
                    // and the 2000 file goes first; the sign comes from the long difference
                    // without casting it to int.
                    long diff = file1.lastModified() - file2.lastModified();
                    if (diff > 0) {
                        return -1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        // After the descending sort, index 0 is the most recently modified match.
        return files.get(0);
    }

    /**
     * 按给定格式将时间字符串转换为毫秒
     *
     * @param time
     * @return
     */
    public static long getTimeMillis(String time, String formatString) {
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(formatString)) {
            // The fallback is the current time, so callers cannot tell a failed parse from a real
            // one.
            return System.currentTimeMillis();
        }

        // A new instance per call uses the default locale and time zone and is not shared across
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        try {
            Date date = format.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }
}

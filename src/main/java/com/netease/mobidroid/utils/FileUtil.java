/*
 * Reads and writes text files in a "hubble" folder under the external storage root, using the
 * platform default charset both ways. Reading returns the whole file as a string, or an empty
 * string if anything fails. Writing does nothing unless external storage is mounted, creates the
 * folder when needed and never replaces an existing file. Both methods log exceptions through
 * LogUtil instead of throwing.
 */
package com.netease.mobidroid.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "Da.FUtil";
    private static final String FOLDER_NAME = "hubble";

    public static String getStringFromSDCard(String fileName) {
        // There is no storage-state check here; a missing file or unreadable storage throws inside
        // the try and the method returns "".
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String separator = File.separator;
        String filepath = absolutePath + separator + FOLDER_NAME + separator + fileName;
        FileInputStream fis = null;
        String res = "";
        try {
            fis = new FileInputStream(filepath);
            // The buffer is sized from available() and filled by a single read call.
            int length = fis.available();

            byte[] buffer = new byte[length];
            fis.read(buffer);

            res = new String(buffer);
            fis.close();
        } catch (Exception e) {
            // res is still "" when this is reached, which is what the caller receives.
            LogUtil.w(TAG, "fromSdcard", e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.w(TAG, "fromSdcard", e);
            }

        }
        return res;
    }

    public static void writeStringToSDCard(String name, String res) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File sdCardDir = Environment.getExternalStorageDirectory();
        if (sdCardDir == null) {
            return;
        }
        File sd = new File(sdCardDir + File.separator + FOLDER_NAME);
        if (!sd.exists()) {
            // The mkdirs result is not checked; if the folder cannot be created, opening the file
            // below throws and the exception is logged.
            sd.mkdirs();
        }
        String sdcardpath = sd.getAbsolutePath() + File.separator + name;
        File attachmentFile = new File(sdcardpath);
        // An existing file is left untouched, so the first content written under a name stays
        // until the file is removed.
        if (attachmentFile.exists()) return;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(attachmentFile);
            // A null res throws here, and the exception is caught and logged below.
            fos.write(res.getBytes());
            fos.close();
        } catch (Exception e) {
            LogUtil.w(TAG, "toSdcard", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtil.w(TAG, "toSdcard", e);
            }
        }
        return;
    }
}

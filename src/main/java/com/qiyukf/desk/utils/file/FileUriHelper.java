/*
 * Returns a content URI for a file through FileProvider, using the package name plus
 * ".fileprovider" as the authority.
 */
package com.qiyukf.desk.utils.file;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriHelper {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}

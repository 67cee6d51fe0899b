/*
 * Puts text on the system clipboard as a plain-text clip labelled "Label", replacing what was
 * there; copy is an alias for copyText.
 */
package util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static final void copyText(Context context, CharSequence text) {
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService("clipboard");
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    public static void copy(Context context, CharSequence text) {
        copyText(context, text);
    }
}

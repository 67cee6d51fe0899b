package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiyukf.desk.R;

import util2.ClipboardUtil;
import util2.ToastUtil;

/**
 * Copying shown values, and enabling whole view trees.
 */
public final class ViewUtils {

    /**
     * Enables or disables the view and every view inside it.
     */
    public static void setViewTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewTreeEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Puts the text on the clipboard and says so.
     */
    public static void copyText(Context context, CharSequence text) {
        ClipboardUtil.copyText(context, text);
        ToastUtil.showShortRes(R.string.helpers_copied);
    }

    /**
     * Offers "copy" for the text; choosing it copies.
     */
    public static void showCopyDialog(final Context context, final CharSequence text) {
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.helpers_copy)},
                        (dialog, which) -> copyText(context, text))
                .show();
    }

    /**
     * A long press on the view layoutIds[i] offers to copy the text shown by textViewIds[i] at
     * that moment; ids beyond the shorter array are left alone.
     */
    public static void setLongClickCopy(final Activity activity, int[] layoutIds, int[] textViewIds) {
        int count = Math.min(layoutIds.length, textViewIds.length);
        for (int i = 0; i < count; i++) {
            View layout = activity.findViewById(layoutIds[i]);
            final TextView textView = activity.findViewById(textViewIds[i]);
            if (layout == null || textView == null) {
                continue;
            }
            layout.setOnLongClickListener(v -> {
                showCopyDialog(activity, textView.getText());
                return true;
            });
        }
    }
}

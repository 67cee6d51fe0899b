package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.qiyukf.desk.R;

/**
 * Static helpers that build AlertDialogs and report the user's choice through ChoiceCallback as a
 * small index. A null callback is accepted everywhere, and the click is then ignored.
 */
public class DialogUtils {

    /**
     * The platform's which is not passed on. The first button always reports 0, so callers see 0
     * and 1 rather than the platform's button constants.
     */
    private static void notifyFirstChoice(ChoiceCallback callback,
            DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onSelect(0);
        }
    }

    /**
     * The second button always reports 1, whatever which the platform supplies.
     */
    private static void notifySecondChoice(ChoiceCallback callback,
            DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onSelect(1);
        }
    }

    private static void notifyFirstChoiceOther(ChoiceCallback callback,
            DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onSelect(0);
        }
    }

    private static void notifySecondChoiceOther(ChoiceCallback callback,
            DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onSelect(1);
        }
    }

    /**
     * Passes which straight through, which is the 0-based position of the tapped item.
     */
    private static void notifyListChoice(ChoiceCallback callback,
            DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onSelect(which);
        }
    }

    private static void notifyFirstSingle(ChoiceCallback callback, DialogInterface dialog,
            int which) {
        if (callback != null) {
            callback.onSelect(0);
        }
    }

    /**
     * Cancels first, so the dialog is already closing when the callback runs. which is the tapped
     * row's position, even when it is the preselected row.
     */
    private static void cancelAndNotify(ChoiceCallback callback, DialogInterface dialog, int which) {
        dialog.cancel();
        if (callback != null) {
            callback.onSelect(which);
        }
    }

    /**
     * The callback receives 0 for firstText and 1 for secondText.
     */
    public static Dialog createCustomViewDialog(Context context, CharSequence title, View view,
            CharSequence firstText, CharSequence secondText, boolean outsideCanceled,
            ChoiceCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(firstText, (dialog, which) -> {
                    notifyFirstChoice(callback, dialog, which);
                })
                .setNegativeButton(secondText, (dialog, which) -> {
                    notifySecondChoice(callback, dialog, which);
                })
                .setCancelable(outsideCanceled)
                .show();
    }

    public static Dialog createTwoButtonDialog(Context context, CharSequence title,
            CharSequence message, CharSequence firstText, CharSequence secondText,
            boolean outsideCanceled, final ChoiceCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(firstText, (dialog, which) -> {
                    notifyFirstChoiceOther(callback, dialog, which);
                })
                .setNegativeButton(secondText, (dialog, which) -> {
                    notifySecondChoiceOther(callback, dialog, which);
                })
                .setCancelable(outsideCanceled)
                .show();
    }

    /**
     * OK maps to index 0 and Cancel to index 1.
     */
    public static Dialog createDefaultTwoButtonDialog(Context context, CharSequence title,
            CharSequence message, boolean outsideCanceled, final ChoiceCallback callback) {
        return createTwoButtonDialog(context, title, message,
                context.getString(R.string.dialog_ok),
                context.getString(R.string.dialog_cancel),
                outsideCanceled, callback
        );
    }

    public static void showListDialog(
            Context context,
            CharSequence title,
            CharSequence[] items,
            boolean outsideCanceled,
            ChoiceCallback callback) {
        // With an empty list nothing is shown and the callback never fires. items must not be
        // null.
        if (items.length == 0) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    notifyListChoice(callback, dialog, which);
                })
                .setCancelable(outsideCanceled)
                .show();
    }

    /**
     * Despite the name, this builds a single button, and that button reports 0.
     */
    public static void showTwoButtonDialog(
            Context context, CharSequence title, CharSequence message,
            CharSequence singleText, boolean outsideCanceled,
            ChoiceCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(singleText, (dialog, which) -> {
                    notifyFirstSingle(callback, dialog, which);
                })
                .setCancelable(outsideCanceled)
                .show();

    }

    /**
     * The one OK button reports 0.
     */
    public static void showOneButtonDialog(Context context, CharSequence title, CharSequence message,
            boolean outsideCanceled, final ChoiceCallback callback) {
        showTwoButtonDialog(
                context, title, message,
                context.getString(R.string.dialog_ok),
                outsideCanceled, callback
        );
    }

    public static void showSingleChoiceDialog(Context context, CharSequence title,
            CharSequence[] items, int defaultIndex,
            boolean outsideCanceled, ChoiceCallback callback) {
        // With an empty list nothing is shown and the callback never fires.
        if (items.length == 0) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, defaultIndex, (dialog, which) -> {
                    cancelAndNotify(callback, dialog, which);
                })
                .setCancelable(outsideCanceled)
                .show();
    }


    /**
     * which is either the button order (0 or 1) or the list position, depending on the dialog.
     */
    public interface ChoiceCallback {
        void onSelect(int which);
    }

}

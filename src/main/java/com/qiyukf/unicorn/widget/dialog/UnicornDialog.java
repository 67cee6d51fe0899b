/*
 * Static entry points that build, configure and show the item-list dialog and the two-button
 * dialog in one call. Both report taps through the nested OnClickListener as a zero-based
 * position.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.content.Context;

public class UnicornDialog {

    public static void showDoubleBtnDialog(Context context, String title, String msg, boolean cancelable, OnClickListener listener) {
        // Null button texts keep the default labels from the layout.
        showDoubleBtnDialog(context, title, msg, null, null, cancelable, listener);
    }

    public static void showItemsDialog(Context context, CharSequence title, CharSequence message, CharSequence[] items, boolean cancelable, OnClickListener listener) {
        // An empty array shows nothing, because ItemListDialog.show needs at least one item; a
        // null array throws here.
        if (items.length == 0) {
            return;
        }
        ItemListDialog dialog = new ItemListDialog(context);
        dialog.setTitle(title)
                .setMessage(message)
                .setItems(items)
                .setCancelable(cancelable)
                .setListener(listener)
                .show();
    }

    public static void showDoubleBtnDialog(Context context, String title, String msg, CharSequence leftBtnText, CharSequence rightBtnText, boolean cancelable, OnClickListener listener) {
        DoubleBtnDialog dialog = new DoubleBtnDialog(context);
        dialog.setTitle(title)
                .setMessage(msg)
                .setButtonText(leftBtnText, rightBtnText)
                .setCancelable(cancelable)
                .setListener(listener)
                .show();
    }

    public interface OnClickListener {
        /**
         * The position is the item index for lists, and 0 or 1 for the left or right button.
         */
        void onClick(int itemPosition);
    }

}

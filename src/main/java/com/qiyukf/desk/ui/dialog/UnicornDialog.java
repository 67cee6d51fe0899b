/*
 * Builds and shows a one-button or two-button confirmation dialog. Because the constructor is
 * private, callers go through the static helpers. Each helper creates the dialog, sets the message
 * and any custom button labels, and wires click handlers that cancel the dialog before calling the
 * caller's listener. It then applies cancelability and shows the dialog.
 */
package com.qiyukf.desk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.common.util.inject.ViewInjector;

public class UnicornDialog extends Dialog {

    /**
     * The fields are package-private and filled by ViewInjector during construction, so the static
     * helpers can set them right after new returns.
     */
    @ViewInject(R.id.dialog_tv_message)
    TextView tvMessage;

    /**
     * The left layout button acts as OK and the right one acts as cancel.
     */
    @ViewInject(R.id.dialog_btn_left)
    Button btnOk;

    @ViewInject(R.id.dialog_btn_right)
    Button btnCancel;

    @ViewInject(R.id.dialog_btn_divider)
    View vBtnDivider;

    /**
     * Used by the two-button dialog; each button click calls exactly one of these methods.
     */
    public interface OnDialogClickListener {
        void onClickOk();
        void onClickCancel();
    }

    public static void showSingleBtnDialog(Context context, String msg, boolean cancelable, final View.OnClickListener listener) {
        // A null label keeps the button text from the layout.
        showSingleBtnDialog(context, msg, null, cancelable, listener);
    }

    public static void showSingleBtnDialog(Context context, String msg, CharSequence buttonStr, boolean cancelable, final View.OnClickListener listener) {
        final UnicornDialog dialog = new UnicornDialog(context);
        dialog.tvMessage.setText(msg);
        // The single-button form hides the right button and the divider, and gives the left button
        // a background for standing alone.
        dialog.btnCancel.setVisibility(View.GONE);
        dialog.vBtnDivider.setVisibility(View.GONE);
        dialog.btnOk.setBackgroundResource(R.drawable.dialog_unicorn_single_btn_bg_selector);
        // TextUtils.isEmpty treats null as empty, so a null or empty label keeps the default text.
        if (!TextUtils.isEmpty(buttonStr)) {
            dialog.btnOk.setText(buttonStr);
        }
        dialog.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel runs before the listener, so the dialog is closed whatever the listener
                // does; with a null listener a click only closes the dialog.
                dialog.cancel();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // When false, the back key cannot close the dialog, so a button click is the only way out.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showOkCancelDialog(Context context, String msg, boolean cancelable, final OnDialogClickListener listener) {
        // Null labels keep both default button texts.
        showOkCancelDialog(context, msg, null, null, cancelable, listener);
    }

    public static void showOkCancelDialog(Context context, String msg, CharSequence okStr, CharSequence cancelStr, boolean cancelable, final OnDialogClickListener listener) {
        final UnicornDialog dialog = new UnicornDialog(context);
        dialog.tvMessage.setText(msg);
        if (!TextUtils.isEmpty(okStr)) {
            dialog.btnOk.setText(okStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            dialog.btnCancel.setText(cancelStr);
        }
        dialog.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (listener != null) {
                    listener.onClickOk();
                }
            }
        });
        dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (listener != null) {
                    listener.onClickCancel();
                }
            }
        });
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Private, so instances only come from the static helpers, which show them at once.
     */
    private UnicornDialog(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        init();
    }

    private void init() {
        final View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_unicorn, null);
        ViewInjector.inject(this, view);
        setContentView(view);
    }
}

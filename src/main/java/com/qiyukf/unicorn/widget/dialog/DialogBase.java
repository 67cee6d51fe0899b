/*
 * Provides the shared builder for the simple dialogs. It owns a CustomDialog with a title, a
 * message and a content slot, which subclasses fill with their own views. Setters return the
 * subclass type T so calls can be chained, and show displays the wrapped dialog. The listener is
 * only stored here, and subclasses call it from their click handlers.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiyukf.unicorn.R;

/**
 * T is the concrete subclass, so each setter casts this to T; for example, setTitle on a
 * DoubleBtnDialog returns a DoubleBtnDialog.
 */
abstract class DialogBase<T extends DialogBase> {

    protected CustomDialog dialog;
    protected Context context;
    protected UnicornDialog.OnClickListener listener;

    public DialogBase(Context context) {
        this.context = context;
        dialog = new CustomDialog(context);

    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public T setListener(UnicornDialog.OnClickListener l) {
        listener = l;
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        // Empty or null text hides the message view instead of leaving a blank gap; ItemListDialog
        // reads this visibility to choose its item backgrounds.
        dialog.tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        dialog.tvMessage.setText(message);
        return (T) this;
    }

    public T setTitle(CharSequence title) {
        dialog.tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        dialog.tvTitle.setText(title);
        return (T) this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Inflates the base layout and keeps direct references to its title, message and content
     * container, which the outer builder and its subclasses use.
     */
    protected static class CustomDialog extends Dialog {

        TextView tvTitle;
        TextView tvMessage;
        ViewGroup dialogContent;

        public CustomDialog(Context context) {
            super(context, R.style.ysf_dialog_default_style);
            View root = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_base, null);
            dialogContent = root.findViewById(R.id.ysf_dialog_content);
            tvTitle = root.findViewById(R.id.ysf_tv_dialog_title);
            tvMessage = root.findViewById(R.id.ysf_tv_dialog_message);
            setContentView(root);
        }

    }

}

/*
 * Puts a two-button row into the shared dialog's content slot and reports which button was
 * pressed. The dialog is cancelled first, then the left button reports 0 and the right button
 * reports 1.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.qiyukf.unicorn.R;

class DoubleBtnDialog extends DialogBase<DoubleBtnDialog> implements View.OnClickListener {

    private Button positiveBtn;
    private Button negativeBtn;


    public DoubleBtnDialog(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_content_double_btn, null);
        positiveBtn = root.findViewById(R.id.ysf_dialog_btn_left);
        negativeBtn = root.findViewById(R.id.ysf_dialog_btn_right);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        // Clears whatever the base layout placed in the content slot before adding the button row.
        dialog.dialogContent.removeAllViews();
        dialog.dialogContent.addView(root, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        if (listener != null) {
            // Any view other than the left button counts as position 1.
            listener.onClick(v == positiveBtn ? 0 : 1);
        }
    }

    public DoubleBtnDialog setButtonText(CharSequence positiveText, CharSequence negativeText) {
        // Empty or null text leaves the label from the layout in place, so a caller can override
        // just one button.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveBtn.setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeBtn.setText(negativeText);
        }
        return this;
    }

}

/*
 * Collects free text from the user in a non-cancelable dialog with a close view and a submit
 * button. The submit button is enabled only while the trimmed text is non-empty, and a tap on it
 * passes that trimmed text to onComplete and then cancels the dialog. Closing compares the trimmed
 * text with the text given to setContent. If they differ, the dialog is cancelled and a two-button
 * confirmation opens: its first button ends with onCloseDialog, and its second shows this dialog
 * again. setContent sets the baseline for that comparison, so it belongs before show.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.theme.ThemeDrawables;
import com.qiyukf.unicorn.theme.ThemeManager;
import util2.KeyboardUtils;

public class InputEvaluationDialog extends Dialog implements View.OnClickListener {

    private View vClose;
    private EditText etContent;
    private Button btnSubmit;

    /**
     * Baseline for detecting edits. It starts empty, so when setContent was never called, any
     * typed text counts as an edit.
     */
    private String origContent = "";

    private OnCompleteListener onCompleteListener;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace alone leaves the button disabled, because getContent trims the text.
            btnSubmit.setEnabled(getContent().length() > 0);
        }
    };

    public InputEvaluationDialog(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        // A throwaway LinearLayout parent lets the root's layout parameters be resolved without
        // attaching it to that parent.
        View root = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_input_evaluation, new LinearLayout(context), false);
        setContentView(root);
        // The back key does not close this dialog, so only the close view or a submit dismisses
        // it.
        setCancelable(false);
        vClose = root.findViewById(R.id.ysf_dialog_input_close);
        etContent = root.findViewById(R.id.ysf_dialog_input_edit);
        btnSubmit = root.findViewById(R.id.ysf_dialog_input_submit);
        if (ThemeManager.getInstance().isThemeEnabled()) {
            btnSubmit.setBackgroundDrawable(ThemeDrawables.createDrawable(ThemeManager.getInstance().getTheme().getColor()));
        }
        vClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        etContent.addTextChangedListener(textWatcher);
    }

    private String getContent() {
        return etContent.getText().toString().trim();
    }

    @Override
    public void cancel() {
        // Every cancel, including the ones from close and submit, hides the keyboard first.
        KeyboardUtils.hideKeyboard(etContent);
        super.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v == vClose) {
            cancel();
            // Edited text: ask before discarding it, reopen on the second button
            if (!getContent().equals(origContent)) {
                // Fallback text for the case where no context is available.
                String message = getContext() != null ? getContext().getString(R.string.ysf_abandon_edit) : "abandon edit?";
                UnicornDialog.showDoubleBtnDialog(getContext(), null, message, false, new UnicornDialog.OnClickListener() {
                    @Override
                    public void onClick(int itemPosition) {
                        // Position 0, the left button, confirms the discard; position 1 reopens
                        // this dialog, and the edited text is still in the field.
                        if (itemPosition == 0 && onCompleteListener != null) {
                            onCompleteListener.onCloseDialog();
                        }
                        if (itemPosition == 1) {
                            show();
                        }
                    }
                });

            } else {
                if (onCompleteListener != null) {
                    onCompleteListener.onCloseDialog();
                }
            }

        } else if (v == btnSubmit) {
            // Without a listener, a submit does nothing and the dialog stays open.
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(getContent());
                cancel();
            }
        }
    }

    public InputEvaluationDialog setContent(String content, String hint) {
        // Null becomes an empty string, so closing an unedited empty field after setContent(null)
        // counts as no change.
        origContent = TextUtils.isEmpty(content) ? "" : content;
        etContent.setText(origContent);
        etContent.setHint(hint);
        // Places the cursor after the existing text.
        etContent.setSelection(etContent.length());
        return this;
    }

    public InputEvaluationDialog setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
        return this;
    }

    public interface OnCompleteListener {
        void onComplete(String content);
        void onCloseDialog( );
    }
}

package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qiyukf.desk.R;

/**
 * Confirmation dialog. content and subtitle are read once in onCreate, so set them before the
 * first show.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private String content;
    private String subtitle;

    private Button cancelButton;
    private Button okButton;
    private ResultListener listener;

    /**
     * The OK button gives 0 and any other click gives 1. AgreementDialog uses the opposite values.
     */
    public static int positiveResult = 0;
    public static int negativeResult = 1;

    public ConfirmDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * super is not called, so Back does not close the dialog. Only the two buttons close it.
     */
    @Override
    public void onBackPressed() {
        Log.d("onBackPressed", "onBackPressed");
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener is told the result.
        dismiss();
        if (listener != null) {
            listener.onResult(v == okButton ? positiveResult : negativeResult);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsd_common_confirm_dialog);
        cancelButton = findViewById(R.id.cancel_button);
        okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The second message line appears only for a non-empty subtitle. Otherwise it keeps the
        // layout's visibility.
        if (!TextUtils.isEmpty(subtitle)) {
            TextView textView = findViewById(R.id.message_view2);
            textView.setVisibility(View.VISIBLE);
            textView.setText(subtitle);
        }
        TextView textView = findViewById(R.id.message_view);
        textView.setText(content);
        setCanceledOnTouchOutside(false);
    }

    public interface ResultListener {
        void onResult(int result);
    }
}

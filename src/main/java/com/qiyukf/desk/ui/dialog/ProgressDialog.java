/*
 * A modal message box with an optional progress spinner. The constructor inflates the layout,
 * binds the annotated spinner and text fields from it, and sets it as the content. The pb and
 * tvMessage fields are set only by that binding step, so showProgress and setMessage depend on
 * init having already run.
 */
package com.qiyukf.desk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.common.util.inject.ViewInjector;

public class ProgressDialog extends Dialog {

    @ViewInject(R.id.pb_toast)
    private ProgressBar pb;

    @ViewInject(R.id.tv_message)
    private TextView tvMessage;

    public ProgressDialog(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(this.getContext()).inflate(R.layout.progress_dialog, null);
        // Binds the annotated fields from the inflated root, before the root becomes the dialog's
        // content.
        ViewInjector.inject(this, root);
        setContentView(root);
        // Outside touches no longer dismiss the dialog, but the back key still can.
        setCanceledOnTouchOutside(false);
    }

    public void showProgress(boolean show) {
        pb.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String msg) {
        tvMessage.setText(msg);
    }

}

/*
 * Shows a non-cancelable progress indicator with a message, and both constructors build it the
 * same way through init. show(duration) displays the dialog if it is not already showing and
 * schedules a cancel after the given delay. showProgress toggles the spinner and leaves the
 * message in place.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyukf.unicorn.R;

public class ProgressDialog extends Dialog {

    private ProgressBar pb;
    private TextView tvMessage;
    private Handler handler;

    /**
     * Created on first use and bound to the main looper, so the delayed cancel runs on the main
     * thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ysf_progress_dialog, null);
        pb = view.findViewById(R.id.ysf_progress_dialog_progress);
        tvMessage = view.findViewById(R.id.ysf_progress_dialog_message);
        setContentView(view);
        setCancelable(false);
    }

    public ProgressDialog(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        init();
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void show(long duration) {
        if (!isShowing()) {
            show();
        }
        // Each call schedules a separate cancel and none is ever removed; after calls with 5000
        // and then 1000 ms, the dialog closes after 1000 ms.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the cancel if the dialog was already closed another way.
                if (isShowing()) {
                    cancel();
                }
            }
        }, duration);
    }

    public void showProgress(boolean show) {
        pb.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

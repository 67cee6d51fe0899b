/*
 * A non-cancelable progress dialog with a message. It can show itself and close after a delay
 * through a main-thread Handler. Views are injected in the constructor, so setMessage and
 * setProgressVisible work before or after show().
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;
import com.qiyukf.desk.R;

public class LoadingDialog extends Dialog {

  @FieldTag(R.id.loading_message)
  private TextView messageView;

  @FieldTag(R.id.progress_bar)
  private ProgressBar progressBar;

  private Handler handler;

  public LoadingDialog(Context context) {
    super(context, R.style.NoTitleDialog);
    initView();
  }

  /**
   * Created on first use and bound to the main looper, so delayed dismissals run on the UI thread.
   */
  private Handler getHandler() {
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    return handler;
  }

  private void initView() {
    View v = LayoutInflater.from(getContext()).inflate(R.layout.bsd_common_loading_dialog, null);
    ViewInjector.inject(this, v);
    setContentView(v);
    // The back key cannot close it; only a scheduled dismissal or the caller closes it.
    setCancelable(false);
  }

  private void dismissIfShowing() {
    if (isShowing()) {
      cancel();
    }
  }

  public void setMessage(String message) {
    messageView.setText(message);
  }

  public void showAndDismissAfter(long time) {
    if (!isShowing()) {
      show();
    }
    // Each call posts its own timer, and none is removed. A call with 3000 ms, then another with
    // 5000 ms a second later, closes the dialog at the 3000 ms mark.
    getHandler().postDelayed(() -> {
      dismissIfShowing();
    }, time);
  }

  public void setProgressVisible(boolean visible) {
    progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

}

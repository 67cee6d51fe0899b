package app.error;

import com.qiyukf.desk.R;

import app.BaseApplication;
import util2.ToastUtil;

/**
 * Tells the user that a request failed: 1003 (no answer) as a network failure, any other code as
 * a failed operation with its code.
 */
public final class ErrorHandler {

    public static final int CODE_NETWORK = 1003;

    public static void handle(int code) {
        if (code == CODE_NETWORK) {
            ToastUtil.showShortRes(R.string.helpers_error_network);
        } else {
            ToastUtil.showShort(BaseApplication.getInstance().getString(R.string.helpers_error_code, code));
        }
    }

    public static void handleCode(int code) {
        handle(code);
    }

    public static void handleError(int code) {
        handle(code);
    }

    public static void handleErrorCode(int code) {
        handle(code);
    }

    public static void showError(int code) {
        handle(code);
    }
}

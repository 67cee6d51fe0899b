/*
 * Runs image OCR for a chat message against a backend in two stages. queryEnabled caches the
 * server switch. startRecognize validates and submits the image, and onCreateResult stores the
 * returned task key and starts polling. poll and onSubmitResult then repeat a query once a second
 * until a final result arrives or the 120 s limit passes. The flags recognizing, requestInFlight
 * and taskKey are shared by all callbacks and cleared together by resetState, which is how late
 * replies get dropped.
 */
package app.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.chat.network.OcrClient;
import app.model3.OcrResult;
import app.model3.TaskResult;
import app.session.SessionManager2;
import app.ui.dialog.LoadingDialog;
import util2.ToastUtil;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.message.ImageOcrResultActivity;
import com.qiyukf.rpcinterface.response.qiyukfapi.CorpPermission;

/**
 * 图片识别（OCR）控制器：
 *
 * - 图片尺寸需合法（宽高 >=15、<=8192，宽高比 <=50；尺寸未知时不拦截）。
 * - 提交识别任务后按服务端返回的任务 key 轮询结果（上限 120s）。
 * - 结果存入 {@link TempStringStore} 后跳转 {@link ImageOcrResultActivity}。
 * - 宿主页面不可用时丢弃回调。
 */
public final class OcrController {

    private static final int MAX_DIMENSION = 8192;
    private static final int MIN_DIMENSION = 15;
    private static final int MAX_ASPECT_RATIO = 50;
    private static final long POLL_INTERVAL_MS = 1000L;
    /** 总等待上限，超过即失败。 */
    private static final long MAX_POLL_MS = 120_000L;

    /**
     * Used for strings, dialogs and the isActive check, which drops callbacks once the host is no
     * longer active.
     */
    private final BaseActivity host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OcrClient api = new OcrClient();

    private boolean ocrEnabled;
    /**
     * Set from submission until success, failure or cancel, and blocks a second startRecognize
     * during that time.
     */
    private boolean recognizing;
    /**
     * True while a result query is outstanding, so a poll fired by the handler cannot overlap it.
     */
    private boolean requestInFlight;
    private String taskKey; // 服务端返回的识别任务 key
    /**
     * Marks the start of the whole attempt, so the 120 s limit also counts the create request.
     */
    private long requestStartTime;
    private LoadingDialog progressDialog;

    public OcrController(BaseActivity host) {
        this.host = host;
    }

    /**
     * 识别请求的会话级 key：sessionId 有效且 uuid 非空、不含 `#` 时拼为 {sessionId}#{uuid}；
     * 否则返回原 uuid，消息为空时返回空串。
     */
    private String buildTaskKey(@Nullable IMMessage message) {
        // Example: session 42 and uuid "abc" give "42#abc"; a uuid that already contains "#" is
        // sent unchanged.
        if (message != null
                && !TextUtils.isEmpty(message.getUuid())
                && !message.getUuid().contains("#")
                && message.getSessionId() > 0) {
            return message.getSessionId() + "#" + message.getUuid();
        }
        return message == null ? "" : message.getUuid();
    }

    private void resetState() {
        // Removing pending polls and clearing taskKey makes any reply still in flight fail the key
        // check in onSubmitResult.
        handler.removeCallbacks(pollTask);
        recognizing = false;
        requestInFlight = false;
        requestStartTime = 0L;
        taskKey = null;
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showError(@Nullable String msg) {
        resetState();
        dismissDialog();
        ToastUtil.showShort(TextUtils.isEmpty(msg) ? host.getString(R.string.ocr_recognition_failed) : msg);
    }

    private boolean isSizeValid(ImageAttachment attachment) {
        int w = attachment.getWidth();
        int h = attachment.getHeight();
        if (w <= 0 || h <= 0) {
            // 尺寸未知无法预判，不拦截
            return true;
        }
        if (w < MIN_DIMENSION || h < MIN_DIMENSION || w > MAX_DIMENSION || h > MAX_DIMENSION) {
            return false;
        }
        // Example: 20x1200 fails because 1200 > 20*50 = 1000; the products are taken as long.
        if ((long) w > (long) h * MAX_ASPECT_RATIO || (long) h > (long) w * MAX_ASPECT_RATIO) {
            return false;
        }
        return true;
    }

    /**
     * 提交识别任务后拿到 task key，立即开始第一次轮询。
     */
    private void onCreateResult(int code, @Nullable String key, @Nullable String message) {
        // A reply that arrives after cancel, after a failure or after the host has gone inactive
        // is ignored.
        if (!recognizing || !host.isActive()) return;
        //创建成功直接进入轮询；轮询中的 PENDING 再延后 1 秒。
        if (code == 200 && !TextUtils.isEmpty(key)) {
            this.taskKey = key;
            poll();
        } else {
            showError(message);
        }
    }

    /**
     * 轮询结果：PENDING 继续轮询，INVALID/无数据/失败直接展示失败，其余跳结果页。
     */
    private void onSubmitResult(String expectedKey, int code,
                                @Nullable TaskResult taskResult, @Nullable String errorMsg) {
        // Compares expectedKey, captured when the query was sent, with the current taskKey, so
        // replies from an earlier attempt are discarded.
        if (!recognizing || !TextUtils.equals(expectedKey, taskKey) || !host.isActive()) {
            return;
        }
        // Cleared before any branch runs so that the delayed poll for PENDING can send again.
        requestInFlight = false;
        if (code != 200 || taskResult == null) {
            showError(errorMsg);
            return;
        }
        if (taskResult.getStatus() == TaskResult.TaskStatus.PENDING) {
            handler.postDelayed(pollTask, POLL_INTERVAL_MS);
            return;
        }
        if (taskResult.getStatus() == TaskResult.TaskStatus.INVALID || taskResult.getData() == null) {
            showError(null);
            return;
        }
        showOcrResult(taskResult.getData());
    }

    private void onEnableResult(int code, @Nullable Boolean enabled, @Nullable String errorMsg) {
        if (!host.isActive()) return;
        // Any failure or null value leaves OCR disabled.
        ocrEnabled = code == 200 && Boolean.TRUE.equals(enabled);
    }

    private final Runnable pollTask = this::poll;

    private void poll() {
        // Also returns silently while there is no task key yet, for example before onCreateResult
        // has run.
        if (!recognizing || requestInFlight || TextUtils.isEmpty(taskKey)) return;
        // A timeout ends the attempt through showError, which resets state and closes the dialog.
        if (System.currentTimeMillis() - requestStartTime > MAX_POLL_MS) {
            showError(host.getString(R.string.ocr_recognition_timeout));
            return;
        }
        requestInFlight = true;
        // The key is captured per request so the reply can be matched against whichever task is
        // current when it arrives.
        final String key = taskKey;
        api.queryOcrResult(key, (c, tr, m) -> onSubmitResult(key, c, tr, m));
    }

    private void showOcrResult(OcrResult result) {
        resetState();
        dismissDialog();
        if (result.isEmpty()) {
            ToastUtil.showShortRes(R.string.ocr_result_empty);
            return;
        }
        // Only the generated key goes to ImageOcrResultActivity; the text stays in TempStringStore
        // until something removes it.
        String textKey = TempStringStore.register(result.getText());
        ImageOcrResultActivity.start(host, textKey);
    }

    /**
     * 根据开关、公司权限、消息与 ImageAttachment 状态判断 OCR 是否可用。
     */
    public boolean canRecognize(@Nullable IMMessage message, @Nullable ImageAttachment attachment) {
        // Depends on the switch set by queryEnabled, so this returns false until that reply has
        // arrived.
        CorpPermission permission = SessionManager2.getCorpPermission();
        return ocrEnabled
                && permission != null
                && permission.OCR_FUNCTION > 0
                && message != null
                && attachment != null
                && !TextUtils.isEmpty(attachment.getUrl());
    }

    public void cancel() {
        // Resets first so any callback that still arrives is dropped by the recognizing check.
        resetState();
        api.dispose();
        dismissDialog();
    }

    /**
     * 确认合法性后提交识别。
     */
    public void startRecognize(@Nullable IMMessage message, @Nullable ImageAttachment attachment) {
        if (recognizing) {
            ToastUtil.showShortRes(R.string.ocr_in_progress);
            return;
        }
        if (!canRecognize(message, attachment)) {
            ToastUtil.showShortRes(R.string.ocr_not_available);
            return;
        }
        if (!isSizeValid(attachment)) {
            ToastUtil.showShortRes(R.string.ocr_image_size_unsupported);
            return;
        }
        // recognizing and the start time must be set before the request, because onCreateResult
        // rejects replies while recognizing is false.
        recognizing = true;
        requestStartTime = System.currentTimeMillis();
        showProgressDialog();
        api.recognizeImage(attachment.getUrl(), buildTaskKey(message),
                (c, k, m) -> onCreateResult(c, k, m));
    }

    /**
     * 询问后端是否开启图片 OCR。
     */
    public void queryEnabled() {
        api.queryOcrConfig((c, e, m) -> onEnableResult(c, e, m));
    }

    private void showProgressDialog() {
        progressDialog = new LoadingDialog(host);
        progressDialog.setMessage(host.getString(R.string.ocr_recognizing));
        progressDialog.setProgressVisible(true);
        progressDialog.show();
        // getWindow can return null, so the centering step is guarded.
        Window window = progressDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}

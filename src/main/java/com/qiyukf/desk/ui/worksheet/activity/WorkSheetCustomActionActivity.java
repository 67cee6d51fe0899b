/*
 * Loads a web page for a custom worksheet action (button type 102 or 103) and submits that action
 * when the user confirms. onCreate parses the sheet and action JSON from the intent. loadPage then
 * fetches the action config, takes the iframeId from its first entry, asks for the target URL and
 * loads it into the WebView. onPageFinished enables the confirm button, and submit runs a precheck
 * that re-fetches the sheet and checks permissions before executing the action and returning
 * RESULT_OK. The flags pageLoaded, loadFailed, submitting, resultPending and resultUnknown gate
 * the confirm button, retries and back navigation, while requestToken drops replies from loads
 * that a later load has replaced.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.widget.WebViewBuilder;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.session.SessionManager2;
import app.worksheet.FlowActionUtils;
import app.worksheet.WorkSheetApi;
import app.worksheet.WorkSheetService;

import util2.ScreenUtil;
import util2.ToastUtil;

/**
 * 自定义操作页。
 */
public class WorkSheetCustomActionActivity extends BaseActivity {

    /**
     * Request code for the WebView file chooser; onActivityResult matches it to deliver the picked
     * files to filePathCallback.
     */
    private static final int REQUEST_FILE_CHOOSER = 702;

    /**
     * Parsed from the "sheet" extra; its "id" is used for the pending-save check and the result
     * intent.
     */
    private JSONObject sheetData;
    private JSONObject actionData;

    private FrameLayout container;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView confirmButton;

    /**
     * Pending file chooser callback from the page; every path that drops it first answers it, with
     * results or null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    // 每次加载递增，用于丢弃过期请求的回调
    private int requestToken;
    /**
     * Set true only by onPageFinished when no error was shown; the confirm button stays disabled
     * until then.
     */
    private boolean pageLoaded;
    // 本次加载已显示错误，之后的 onPageFinished 不再显示页面
    private boolean loadFailed;
    /**
     * True from submit until a failure, an unknown result or success; while set, back press and
     * retry taps are ignored.
     */
    private boolean submitting;
    // 提交请求已发出但尚未返回
    private boolean resultPending;
    /**
     * Once true, confirm and retry stay disabled for the rest of this activity instance, because
     * resubmitting could repeat an action that may already have happened.
     */
    private boolean resultUnknown;

    /**
     * Passes both objects as JSON strings so onCreate can parse them back; the fragment gets the
     * outcome under requestCode.
     */
    public static void start(Fragment fragment, int requestCode, JSONObject sheetData, JSONObject actionData) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCustomActionActivity.class);
        intent.putExtra("sheet", sheetData.toJSONString());
        intent.putExtra("action", actionData.toJSONString());
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Malformed JSON in the extras makes the parser throw, and the activity closes without
        // showing anything.
        try {
            sheetData = JSON.parseObject(getIntent().getStringExtra("sheet"));
            actionData = JSON.parseObject(getIntent().getStringExtra("action"));
        } catch (RuntimeException e) {
            finish();
            return;
        }
        // A missing action counts as type 0 and is rejected below, as is any type other than 102
        // or 103.
        int buttonType = actionData == null ? 0 : actionData.getIntValue("buttonType");
        if (sheetData == null || (buttonType != 102 && buttonType != 103)) {
            finish();
            return;
        }
        // Restored when the previous instance was recreated while a result was unknown or still
        // pending (see onSaveInstanceState).
        resultUnknown = savedInstanceState != null && savedInstanceState.getBoolean("custom_result_unknown");
        initViews();
        setTitle(FlowActionUtils.getButtonName(actionData));
        confirmButton = createTextButton("确定");
        confirmButton.setOnClickListener(this::onConfirmClick);
        // pageLoaded is still false here, so the button starts disabled at reduced alpha.
        updateConfirmState();
        // With an unknown prior result the page is never loaded, so the user cannot submit a
        // second time from this screen.
        if (resultUnknown) {
            showError("上次操作结果未知，请返回刷新工单");
        } else {
            loadPage();
        }
    }

    /**
     * Builds the layers in a FrameLayout: the WebView at index 0 at the bottom, the loading/error
     * text above it, and a 3dp progress strip on top.
     */
    private void initViews() {
        container = new FrameLayout(this);
        container.setBackgroundColor(getResources().getColor(android.R.color.white));
        setContentView(container);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.worksheet_progress_bar));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(3.0F));
        progressParams.gravity = android.view.Gravity.TOP;

        loadingText = new TextView(this);
        loadingText.setGravity(android.view.Gravity.CENTER);
        loadingText.setTextColor(getResources().getColor(R.color.c_303645));
        loadingText.setTextSize(14);
        loadingText.setText("加载中...");
        loadingText.setOnClickListener(this::onLoadingTextClick);
        container.addView(loadingText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // JavaScript is enabled but three named JavaScript interfaces are removed and file access
        // is turned off.
        webView = new WebViewBuilder(this)
                .javaScriptEnabled(true)
                .removeJavascriptInterface("searchBoxJavaBridge_")
                .removeJavascriptInterface("accessibility")
                .removeJavascriptInterface("accessibilityTraversal")
                .webViewClient(new WorkSheetWebClient())
                .webChromeClient(new WorkSheetChromeClient())
                .downloadListener(this::onDownloadStart)
                .domStorageEnabled(true)
                .databaseEnabled(true)
                .appCacheEnabled(true, getCacheDir().getPath())
                .allowFileAccess(false)
                .useWideViewPort(true)
                .cacheMode(0)
                .loadWithOverviewMode(true)
                .supportZoom(true)
                .build();
        // Kept invisible until onPageFinished, so a half-loaded or failed page is never shown.
        webView.setVisibility(View.INVISIBLE);
        container.addView(webView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(progressBar, progressParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A request that was sent but has not returned is saved as unknown, because a recreated
        // instance cannot receive its reply and must not allow a resubmit.
        outState.putBoolean("custom_result_unknown", resultUnknown || resultPending);
        super.onSaveInstanceState(outState);
    }

    /**
     * The loading text also acts as the retry button; loadPage disables it and showError
     * re-enables it unless the result is unknown.
     */
    private void onLoadingTextClick(View v) {
        if (!submitting && !resultUnknown) {
            loadPage();
        }
    }

    /**
     * Downloads are handed to an external ACTION_VIEW handler after normalizeUrl; if no app can
     * take the intent, a toast is shown instead.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition,
                                 String mimeType, long contentLength) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BrowserActivity.normalizeUrl(url))));
        } catch (RuntimeException e) {
            ToastUtil.showShort("无法打开下载链接");
        }
    }

    private void loadPage() {
        // Both callbacks capture this token. For example, after a retry makes the token 2, a late
        // reply for token 1 is discarded in isCurrentRequest.
        int token = ++requestToken;
        pageLoaded = false;
        loadFailed = false;
        updateConfirmState();
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载中...");
        loadingText.setEnabled(false);
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        try {
            // Two chained requests follow: the config here, then the target URL in
            // onActionConfigResult.
            WorkSheetApi.getCustomAction(sheetData, actionData, (status, response) -> onActionConfigResult(token, status, response));
        } catch (IllegalArgumentException e) {
            showError("自定义操作上下文已失效，请返回刷新工单");
        }
    }

    private void onActionConfigResult(int token, int status, ApiResponse response) {
        if (!isCurrentRequest(token)) {
            return;
        }
        // A non-200 status uses the mapped error message plus a retry hint; a 200 response without
        // an array body counts as an invalid config.
        if (status != 200 || response == null || !(response.getData() instanceof JSONArray)) {
            showError(status == 200 ? "自定义操作配置无效，点击重试" : FlowActionUtils.getErrorMessage(status) + "，点击重试");
            return;
        }
        Object raw = response.getData();
        JSONArray configList = (JSONArray) raw;
        if (configList.isEmpty() || !(configList.get(0) instanceof JSONObject)) {
            showError("自定义操作配置无效，点击重试");
            return;
        }
        // Only the first config entry is used; any further entries are ignored.
        Object iframeId = ((JSONObject) configList.get(0)).get("iframeId");
        // For example, iframeId 0 or "  " is rejected, while 15 or "abc" is passed on.
        if (!isValidValue(iframeId)) {
            showError("自定义操作配置无效，点击重试");
            return;
        }
        WorkSheetApi.getTargetUrl(sheetData, iframeId, (targetStatus, targetResponse) -> onPageLoadResult(token, targetStatus, targetResponse));
    }

    private void onPageLoadResult(int token, int status, ApiResponse response) {
        if (!isCurrentRequest(token)) {
            return;
        }
        // A non-String or blank body becomes "", so a 200 response without a usable URL shows the
        // invalid-address message.
        Object rawUrl = response == null ? null : response.getData();
        String url = rawUrl instanceof String ? ((String) rawUrl).trim() : "";
        if (status != 200 || url.isEmpty()) {
            showError(status == 200 ? "页面地址无效，点击重试" : FlowActionUtils.getErrorMessage(status) + "，点击重试");
            return;
        }
        // Switched to determinate so the WebView's progress values appear on the strip.
        progressBar.setIndeterminate(false);
        webView.loadUrl(BrowserActivity.normalizeUrl(url));
    }

    private void onConfirmClick(View v) {
        submit();
    }

    private void submit() {
        // This repeats the button's enabled rule, because submit is only reached through the click
        // listener.
        if (!pageLoaded || submitting || resultUnknown) {
            return;
        }
        // Unsaved field edits for this worksheet block submission until the save completes.
        if (WorkSheetService.isPending(sheetData.getLongValue("id"))) {
            ToastUtil.showShort("字段正在保存，请保存完成后重试");
            return;
        }
        submitting = true;
        // Stays false during the precheck; it becomes true only once the execute request is
        // actually sent.
        resultPending = false;
        updateConfirmState();
        ToastUtil.showShort("正在提交...");
        // This callback is not token-checked; the submitting flag already prevents a second
        // precheck from starting.
        WorkSheetApi.getSheetDetail(sheetData, (status, response) -> onSubmitPrecheckResult(status, response));
    }

    /**
     * Compares the freshly fetched sheet against the one this page opened with, for the current
     * role, then executes the action against the fresh data.
     */
    private void onSubmitPrecheckResult(int status, ApiResponse response) {
        if (!isActive()) {
            return;
        }
        if (status != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showFailure(FlowActionUtils.getErrorMessage(status));
            return;
        }
        JSONObject expectedSheetData = (JSONObject) response.getData();
        if (!FlowActionUtils.canPerformButtonWith(sheetData, expectedSheetData, actionData,
                SessionManager2.getInstance().getRole())) {
            showFailure("节点或权限已变化，请返回刷新工单");
            return;
        }
        try {
            // Set before the call so that recreation during the request saves the outcome as
            // unknown.
            resultPending = true;
            WorkSheetApi.executeCustomAction(expectedSheetData, actionData, (actionStatus, actionResponse) -> onSubmitResult(actionStatus, actionResponse));
        } catch (IllegalArgumentException e) {
            showFailure("自定义操作上下文已失效，请返回刷新工单");
        }
    }

    /**
     * Three outcomes: no response means an unknown result; status 200 with truthy data means
     * success; anything else is a failure that allows retry.
     */
    private void onSubmitResult(int status, ApiResponse response) {
        if (!isActive()) {
            return;
        }
        resultPending = false;
        // submitting is cleared so back works again, but resultUnknown locks confirm and retry,
        // and showError hides the page.
        if (response == null) {
            submitting = false;
            resultUnknown = true;
            showError("操作结果未知，请返回刷新工单");
            ToastUtil.showLong("操作结果未知，请返回刷新工单后再决定是否重试");
        } else if (status == 200 && FlowActionUtils.isTruthy(response.getData())) {
            submitting = false;
            ToastUtil.showShort("操作成功");
            // The caller gets the button type and worksheet id so it can refresh the matching
            // sheet.
            setResult(RESULT_OK, new Intent()
                    .putExtra("flowActionType", actionData.getIntValue("buttonType"))
                    .putExtra("flowWorksheetId", sheetData.getLongValue("id")));
            finish();
        } else {
            showFailure(FlowActionUtils.getErrorMessage(status));
        }
    }

    /**
     * Leaves the page visible and pageLoaded untouched, so the confirm button becomes usable again
     * for a retry.
     */
    private void showFailure(String message) {
        submitting = false;
        resultPending = false;
        updateConfirmState();
        ToastUtil.showShort(message);
    }

    /**
     * Sets loadFailed so that a later onPageFinished from the failed load cannot reveal the page
     * or enable confirm.
     */
    private void showError(String message) {
        pageLoaded = false;
        loadFailed = true;
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(message);
        loadingText.setEnabled(!resultUnknown);
        updateConfirmState();
    }

    /**
     * The button is enabled only when the page is loaded, nothing is submitting and the outcome is
     * known; otherwise it is drawn at 0.45 alpha.
     */
    private void updateConfirmState() {
        if (confirmButton == null) {
            return;
        }
        boolean enabled = pageLoaded && !submitting && !resultUnknown;
        confirmButton.setEnabled(enabled);
        confirmButton.setAlpha(enabled ? 1f : 0.45f);
    }

    private boolean isCurrentRequest(int token) {
        // Both checks are needed: the token rejects replies from replaced loads, and isActive
        // rejects replies that arrive after the screen has closed.
        return token == requestToken && isActive();
    }

    /**
     * Numbers must be non-zero; strings must be non-blank after trimming. Any other type is
     * invalid.
     */
    private boolean isValidValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0L;
        }
        return value instanceof String && !((String) value).trim().isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            // parseResult yields null when the picker was cancelled, which the page treats as no
            // selection.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving during a submit would lose its reply, so back is refused until the request
        // settles.
        if (submitting) {
            ToastUtil.showShort("正在处理，请稍候");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Bumping the token makes any outstanding page-load reply stale; the submit callbacks rely
        // on isActive instead.
        requestToken++;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (webView != null) {
            webView.stopLoading();
            // Blanks, detaches and then destroys the WebView so no page keeps running after the
            // activity is gone.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViews();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Tracks page load state for the activity and keeps every navigation inside this WebView.
     */
    private final class WorkSheetWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ignores the finish event of a load that already reported an error.
            if (loadFailed) {
                return;
            }
            pageLoaded = true;
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            updateConfirmState();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showError("页面加载失败，点击重试");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource failures such as images are ignored; only the main document fails the
            // page.
            if (request.isForMainFrame()) {
                showError("页面加载失败，点击重试");
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request.isForMainFrame()) {
                showError("页面加载失败，点击重试");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The connection is cancelled rather than continued, and the user may retry.
            handler.cancel();
            showError("页面安全校验失败，点击重试");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload loads the URL as given, while the String overload below passes it
            // through normalizeUrl first.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(BrowserActivity.normalizeUrl(url));
            return true;
        }
    }

    /**
     * Shows page dialogs as native dialogs and connects the file chooser to onActivityResult.
     */
    private final class WorkSheetChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(WorkSheetCustomActionActivity.this)
                    .setTitle("消息")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                    .setOnCancelListener(dialog -> result.cancel())
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(WorkSheetCustomActionActivity.this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                    .setOnCancelListener(dialog -> result.cancel())
                    .show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // After load finishes, later progress events, for example from in-page navigation, do
            // not bring the strip back.
            if (!pageLoaded) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams fileChooserParams) {
            // The page supersedes any earlier chooser, whose callback is answered with null first.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            Intent intent;
            try {
                // If the page's parameters cannot produce an intent, a generic openable-document
                // picker for any type is used instead.
                intent = fileChooserParams.createIntent();
            } catch (RuntimeException e) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
            }
            try {
                startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } catch (RuntimeException e) {
                // When no activity can handle the intent, the callback is answered immediately so
                // the page's file input is released.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                ToastUtil.showShort("未找到可用的文件选择器");
            }
            return true;
        }
    }
}

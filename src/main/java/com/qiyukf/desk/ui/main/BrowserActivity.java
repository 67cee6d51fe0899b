/*
 * Shows a web page inside the app, opened in one of three ways: a plain URL, a URL plus a cookie
 * token and phone number for a call-center page, or raw HTML text. onCreate reads the intent
 * extras into fields, builds the views, then configures the WebView and loads either the HTML or
 * the normalized URL. When a token is present, it first sets the token as a cookie and registers a
 * JavaScript bridge. The bridge and the two client inner classes share the activity's fields:
 * panelIdle gates the back key, customView tracks fullscreen video, and the file-chooser
 * callbacks, cameraCapture and photoFileName carry a page's file pick through
 * startActivityForResult to onActivityResult.
 */
package com.qiyukf.desk.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.annotation.FieldTag;

import com.qiyukf.desk.R;
import com.qiyukf.desk.callmanager.CloudCallManager;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.utils.file.FileUriHelper;
import com.qiyukf.desk.widget.WebViewBuilder;

import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.logmodule.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import util2.ToastUtil;

import app.util2.MediaUtils;
import app.util2.PermissionHelper;

public class BrowserActivity extends BaseActivity {
    /**
     * Intent extra keys shared by the three start helpers and readIntentExtras. When KEY_TEXT_MODE
     * is true, KEY_URL holds HTML text rather than an address.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE_NUMBER = "phonenumber";
    private static final String KEY_TEXT_MODE = "text";
    /**
     * Base URL and encoding handed to loadDataWithBaseURL when the activity shows raw HTML text.
     */
    private static final String TEXT_MODE_BASE_URL = null;
    private static final String TEXT_MODE_ENCODING = "utf-8";
    private static final String DEFAULT_URL = "https://desk.example/";

    /**
     * Each of these fields is tagged with the id of its view in activity_browser_yqf. initViews
     * and the client callbacks use them without null checks, so they must be set by the time
     * onCreate calls initViews.
     */
    @FieldTag(R.id.web_container)
    private FrameLayout webContainer;
    @FieldTag(R.id.error_layout)
    private LinearLayout errorView;
    @FieldTag(R.id.full_screen)
    private FrameLayout fullscreenContainer;
    @FieldTag(R.id.reload_btn)
    TextView reloadButton;

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String token;
    private String phoneNumber;
    /**
     * Starts true and is changed only by the bridge's panelStateChange message. While it is false
     * on a token page, dispatchKeyEvent consumes the back key.
     */
    private boolean panelIdle = true;
    /**
     * Non-null exactly while onShowCustomView's fullscreen view sits in fullscreenContainer;
     * onHideCustomView clears it and answers customViewCallback.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Assigned from getBooleanExtra in readIntentExtras, so it holds a value before initViews and
     * initWebView unbox it.
     */
    private Boolean textMode;
    private BrowserWebViewClient webViewClient;
    private MyWebChromeClient chromeClient;
    /**
     * The single-Uri callback comes from the legacy openFileChooser path and the array callback
     * from onShowFileChooser. Each is set to null right after it is answered, so the page receives
     * one value per pick.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * The camera branch names the temp JPEG here, and onActivityResult rebuilds its path from this
     * name. cameraCapture tells onActivityResult whether to read that file or the returned intent.
     */
    private String photoFileName;
    private boolean cameraCapture;

    @Override
    protected int getBackIconRes() {
        return R.drawable.close_chat;
    }

    @Override
    protected void performBack() {
        finish();
    }

    /**
     * The URL is normalized here and again in readIntentExtras, which is harmless because
     * normalizing twice gives the same result. CLEAR_TOP with SINGLE_TOP reuses an instance
     * already on top. NEW_TASK is added only for non-activity contexts, which cannot start an
     * activity without it.
     */
    public static void startWithToken(Context context, String url, String token, String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra(KEY_URL, normalizeUrl(url));
        intent.putExtra(KEY_TOKEN, token);
        intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        intent.setClass(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The HTML is passed as is, without normalizeUrl, because initWebView loads it as page content
     * rather than navigating to it.
     */
    public static void startTextMode(Context context, String text) {
        Intent intent = new Intent();
        intent.putExtra(KEY_URL, text);
        intent.putExtra(KEY_TEXT_MODE, true);
        intent.setClass(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra(KEY_URL, normalizeUrl(url));
        intent.setClass(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returning true for both the down and the up event keeps onBackPressed from ever running.
     * Without a token, panelIdle is never consulted.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the call panel is busy, the back key is swallowed
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && hasToken()
                && !panelIdle) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The order matters: initViews reads textMode and token set by readIntentExtras, and
     * initWebView adds the progressBar created in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_yqf);
        readIntentExtras();
        initViews();
        initWebView();
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, so it is paired with
     * resumeTimers in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * Portrait is forced on every resume unless landscape is requested. onShowCustomView requests
     * landscape for fullscreen video, so a video survives a trip to the background in landscape.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * An empty page is loaded to stop running content, and the view is detached from its parent
     * before destroy. Setting the field to null makes the bridge's posted runnables skip their
     * JavaScript calls afterwards.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public boolean hasCustomView() {
        return customView != null;
    }

    /**
     * Delegates to the chrome client, which returns early when no fullscreen view is shown.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    private boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * A missing or empty url falls back to DEFAULT_URL in either mode. Otherwise URLs are
     * normalized, and text-mode content is left unchanged.
     */
    private void readIntentExtras() {
        url = getIntent().getStringExtra(KEY_URL);
        token = getIntent().getStringExtra(KEY_TOKEN);
        phoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
        textMode = getIntent().getBooleanExtra(KEY_TEXT_MODE, false);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_URL;
        } else if (!textMode) {
            url = normalizeUrl(url);
        }
    }

    /**
     * The bar is 10 px tall and is added as a child of the WebView in initWebView. The
     * open-in-external-browser button exists only for plain URL pages, without text mode or a
     * token.
     */
    private void initViews() {
        progressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progress_yqf));
        if (!textMode && !hasToken()) {
            // Menu-button helper that sends the launch url to the system browser.
            createTextButtonRes(R.string.open_current_url_in_system_browser).setOnClickListener(this::openInExternalBrowser);
        }
        reloadButton.setOnClickListener(this::reloadPage);
    }

    /**
     * Builds the WebView with JavaScript, DOM storage, database, app cache and file access
     * enabled, and removes the three named JavaScript interfaces. On token pages it then turns off
     * zoom controls, allows media playback without a user gesture and exposes JsBridge to the page
     * as window.postH5Message.
     */
    private void initWebView() {
        chromeClient = new MyWebChromeClient();
        webViewClient = new BrowserWebViewClient();
        webView = new WebViewBuilder(this)
                .javaScriptEnabled(true)
                .removeJavascriptInterface("searchBoxJavaBridge_")
                .removeJavascriptInterface("accessibility")
                .removeJavascriptInterface("accessibilityTraversal")
                .webChromeClient(chromeClient)
                .webViewClient(webViewClient)
                .downloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        // Downloads are not handled in the WebView; the link is normalized and
                        // handed to any app that views it.
                        Uri uri = Uri.parse(normalizeUrl(url));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                })
                .domStorageEnabled(true)
                .databaseEnabled(true)
                .appCacheEnabled(true, getCacheDir().getPath())
                .allowFileAccess(true)
                .displayZoomControls(false)
                .builtInZoomControls(true)
                .scrollBarStyle(0)
                .supportZoom(true)
                .useWideViewPort(true)
                .loadWithOverviewMode(true)
                .build();
        if (hasToken()) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.addJavascriptInterface(new JsBridge(), "postH5Message");
        }
        webView.addView(progressBar);
        // The WebView goes into webContainer only after the progress bar is attached to it.
        webContainer.addView(webView);
        if (textMode) {
            // setInitialScale takes a percentage, so text pages open at double size.
            webView.setInitialScale(200);
            webView.loadDataWithBaseURL(TEXT_MODE_BASE_URL, url, "text/html", TEXT_MODE_ENCODING, null);
        } else {
            if (hasToken()) {
                // The cookie is set before loadUrl so that the first request already carries it.
                // The token must therefore be a complete cookie string such as name=value.
                syncCookies(url, token);
            }
            webView.loadUrl(normalizeUrl(url));
        }
    }

    /**
     * flush writes the cookie to persistent storage. Any exception is logged, and the page then
     * loads without the cookie.
     */
    private void syncCookies(String targetUrl, String cookiesString) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(targetUrl, cookiesString);
            cookieManager.flush();
        } catch (Exception e) {
            Logger.logException("同步 cookie 失败", "同步 cookie 失败", e);
        }
    }

    /**
     * The single-Uri callback gets only the first result, so picking three images through the
     * legacy path delivers one of them. An empty list is delivered as null, which WebView treats
     * as a cancelled pick.
     */
    private void deliverFileChooserResult(int resultCode, List<Uri> result) {
        if (filePathCallback != null) {
            if (!result.isEmpty()) {
                filePathCallback.onReceiveValue(result.get(0));
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else if (filePathCallbacks != null) {
            if (!result.isEmpty()) {
                filePathCallbacks.onReceiveValue(result.toArray(new Uri[0]));
            } else {
                filePathCallbacks.onReceiveValue(null);
            }
            filePathCallbacks = null;
        }
    }

    /**
     * Returns a fixed label when there is no Uri or the Uri has no host, for example a data: or
     * about:blank page.
     */
    private String getHostOrDefault(Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
            return uri.getHost();
        }
        return "当前网页";
    }

    /**
     * Chooses the rationale template from the requested permissions. Microphone and camera
     * together use the mic_camera template, microphone alone uses the mic template, and camera
     * alone uses the generic one. The origin's host is filled in as the format argument.
     */
    private String buildPermissionPrompt(String[] permissions, Uri origin) {
        boolean audio = false;
        boolean video = false;
        for (String permission : permissions) {
            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                audio = true;
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                video = true;
            }
        }
        int resId = R.string.message_permission_rationale_tpl;
        if (audio && video) {
            resId = R.string.message_permission_rationale_mic_camera_tpl;
        } else if (audio) {
            resId = R.string.message_permission_rationale_mic_tpl;
        }
        return getString(resId, getHostOrDefault(origin));
    }

    /**
     * Maps web resources to Android permissions without duplicates; for example, [AUDIO, VIDEO,
     * AUDIO] becomes [RECORD_AUDIO, CAMERA]. A null input or any other resource returns an empty
     * array, which onPermissionRequest turns into a deny.
     */
    private String[] mapWebPermissions(String[] resources) {
        List<String> permissions = new ArrayList<>();
        if (resources == null) {
            return new String[0];
        }
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                addIfAbsent(permissions, Manifest.permission.RECORD_AUDIO);
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                addIfAbsent(permissions, Manifest.permission.CAMERA);
            } else {
                // Any unsupported resource rejects the whole request
                return new String[0];
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    private void addIfAbsent(List<String> permissions, String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    /**
     * Answers any pending callback with null before it is replaced or dropped. A callback left
     * unanswered keeps the page's file input from opening again.
     */
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    /**
     * Opens the launch url, not the page currently shown. Failures, such as no browser being
     * installed, are only logged.
     */
    private void openInExternalBrowser(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Logger.logException("启动外部浏览器失败", "启动外部浏览器失败", e);
        }
    }

    /**
     * Reloads the launch url rather than the current page. The error view is hidden first, and
     * onReceivedError shows it again if the main frame fails once more.
     */
    private void reloadPage(View view) {
        if (webView != null) {
            errorView.setVisibility(View.GONE);
            webView.loadUrl(normalizeUrl(url));
        }
    }

    // http is reloaded as https, https stays in the WebView, other schemes go to a matching app
    private boolean handleUrlOverride(WebView view, String url) {
        // Returning true after loadUrl cancels the http navigation and starts the https one in its
        // place.
        if (url.startsWith("http://")) {
            view.loadUrl(normalizeUrl(url));
            return true;
        }
        // Returning false lets the WebView load https pages itself.
        if (url.startsWith("https://")) {
            return false;
        }
        // Any other scheme is parsed as an intent: URI. Clearing the component and selector and
        // adding the BROWSABLE category means only activities reachable by implicit resolution
        // that declare BROWSABLE can be launched. Stripping the grant flags stops the link from
        // handing URI permissions to the target.
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // When nothing resolves or parsing throws, the method returns false and the WebView
            // tries to load the URL itself.
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String value = url.trim();
        if (value.startsWith("http://")) {
            return "https://" + value.substring(7);
        }
        return value;
    }

    /**
     * Used for both a camera capture and a single-image gallery pick. Earlier callbacks are
     * answered with null first, then the new ones are stored for onActivityResult. Both branches
     * share request code 0 with launchContentChooser, and cameraCapture is what tells their
     * results apart.
     */
    private void launchCameraChooser(ValueCallback<Uri> filePathCallback,
                                     ValueCallback<Uri[]> filePathCallbacks,
                                     boolean useCameraCapture) {
        cancelFileChooser();
        this.filePathCallback = filePathCallback;
        this.filePathCallbacks = filePathCallbacks;
        cameraCapture = useCameraCapture;
        if (useCameraCapture) {
            try {
                // The current time in milliseconds is used as the photo name, and the parent
                // directory is created if it is missing.
                photoFileName = System.currentTimeMillis() + ".jpg";
                String photoPath = FileStorage.getWritePath(photoFileName, StorageType.TYPE_TEMP);
                if (TextUtils.isEmpty(photoPath)) {
                    throw new IllegalStateException("Unable to create camera output path");
                }
                File photoFile = new File(photoPath);
                File parent = photoFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                Uri outputUri = FileUriHelper.getUriForFile(this, photoFile);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                // Putting the output Uri in ClipData as well as EXTRA_OUTPUT makes the read and
                // write grant flags apply to it for the camera app.
                cameraIntent.setClipData(ClipData.newRawUri("camera_output", outputUri));
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, 0);
            } catch (Exception e) {
                // Any failure answers the pending callbacks with null and shows a toast, so the
                // page is never left waiting.
                cancelFileChooser();
                ToastUtil.showLong("\u6253\u5f00\u76f8\u673a\u5931\u8d25");
            }
            return;
        }
        Intent intent = MediaUtils.createFilePickIntentForMimeTypes(false, new String[]{"image/*"});
        try {
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            cancelFileChooser();
            ToastUtil.showLong("\u6253\u5f00\u6587\u4ef6\u7cfb\u7edf\u5931\u8d25");
        }
    }

    /**
     * Multiple selection is enabled only for MODE_OPEN_MULTIPLE, and the page's accept types are
     * passed through. Both default to single selection with null types when params is null.
     */
    private void launchContentChooser(ValueCallback<Uri[]> filePathCallbacks,
                                      WebChromeClient.FileChooserParams params) {
        cancelFileChooser();
        this.filePathCallbacks = filePathCallbacks;
        cameraCapture = false;
        boolean multiple = params != null
                && params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        String[] mimeTypes = params == null ? null : params.getAcceptTypes();
        try {
            Intent intent = MediaUtils.createFilePickIntentForMimeTypes(multiple, mimeTypes);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            cancelFileChooser();
            ToastUtil.showLong("\u6253\u5f00\u6587\u4ef6\u7cfb\u7edf\u5931\u8d25");
        }
    }

    /**
     * A cancelled or failed result leaves the list empty, which is delivered as null. The camera
     * branch adds the photo only if the file exists with non-zero length, because the camera can
     * report RESULT_OK without writing anything. The content branch reads the Uris from the
     * returned intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            List<Uri> intentData = new ArrayList<>();
            if (resultCode == RESULT_OK) {
                if (cameraCapture) {
                    String photoPath = FileStorage.getWritePath(photoFileName, StorageType.TYPE_TEMP);
                    if (!TextUtils.isEmpty(photoPath)) {
                        File photoFile = new File(photoPath);
                        if (photoFile.isFile() && photoFile.length() > 0) {
                            intentData.add(FileUriHelper.getUriForFile(this, photoFile));
                        }
                    }
                } else {
                    intentData.addAll(MediaUtils.extractUris(this, data, 100));
                }
            }
            deliverFileChooserResult(resultCode, intentData);
            // Reset so that a later gallery result is not read as a camera result.
            cameraCapture = false;
        }
    }

    /**
     * The order is: close fullscreen video, then go back in history, then finish. The video and
     * history branches return before the panel check, and the finish branch falls through to it.
     */
    @Override
    public void onBackPressed() {
        if (hasCustomView()) {
            hideCustomView();
            return;
        } else if (webView.canGoBack()) {
            webView.goBack();
            setTitle(webView.getTitle());
            return;
        } else {
            finish();
        }
        if (hasToken() && !panelIdle) {
            return;
        }
        super.onBackPressed();
    }

    public class JsBridge {

        @JavascriptInterface
        public void receiveYSFMessage(String payload) {
            JSONObject message = JsonUtils.parse(payload);
            if (message.has("type")) {
                String type = JsonUtils.getString(message, "type");
                // After the page reports initSuccess, the activity calls back into its
                // window.__callCenter__ object with the fixed status shown.
                if ("initSuccess".equals(type)) {
                    webContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.evaluateJavascript("window.__callCenter__.setStatus({status: 4})", null);
                            }
                        }
                    });
                } else if ("statusChanged".equals(type)) {
                    webContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sets the shared call manager's status, then dials the launch phone
                            // number once. Clearing phoneNumber keeps later statusChanged messages
                            // from dialing again, and JSONObject.quote turns the number into a
                            // valid JavaScript string literal.
                            CloudCallManager.Companion.getInstance().setCallStatus(1);
                            if (!TextUtils.isEmpty(phoneNumber) && webView != null) {
                                webView.evaluateJavascript("window.__callCenter__.call({number: "
                                        + JSONObject.quote(phoneNumber) + "})", null);
                                phoneNumber = null;
                            }
                        }
                    });
                } else if ("panelStateChange".equals(type)) {
                    // "data" is itself a JSON string inside the message, so it is parsed a second
                    // time to read panelState.
                    String value = JsonUtils.getString(message, "data");
                    if (TextUtils.isEmpty(value)) {
                        return;
                    }
                    JSONObject data = JsonUtils.parse(value);
                    if (data != null) {
                        String panelState = JsonUtils.getString(data, "panelState");
                        webContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only "idle" passes true to setBackAndTitleVisibility and
                                // re-enables the back key; any other state, including a missing
                                // one, blocks it.
                                if (TextUtils.equals("idle", panelState)) {
                                    setBackAndTitleVisibility(true, false);
                                    panelIdle = true;
                                } else {
                                    setBackAndTitleVisibility(false, false);
                                    panelIdle = false;
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A true result from handleUrlOverride consumes the navigation; otherwise the default
            // handling applies.
            return handleUrlOverride(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures show the error view; failed images or scripts leave the
            // page as it is.
            if (request.isForMainFrame()) {
                errorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error responses are only logged, and the page keeps whatever it received.
            Logger.logMessage("加载网页出错", errorResponse.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With a handler, every SSL error cancels the load and shows the error view.
            if (handler != null) {
                handler.cancel();
                errorView.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
                builder.setTitle("消息");
                builder.setMessage("本网站存在安全风险，是否信任该网站");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                        errorView.setVisibility(View.VISIBLE);
                    }

                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onBackPressed();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            // Below 100 the bar is shown and updated; at 100 it is hidden until the next load
            // reports progress.
            if (i < 100) {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(i);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(webView, i);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Token pages keep their title, and text pages get a fixed one. Other titles longer
            // than 10 characters are cut to their first 10 plus "...", so a 14-character title
            // shows 10 characters and an ellipsis.
            if (hasToken()) {
                return;
            }
            if (textMode) {
                setTitle("详情");
            } else {
                if (title.length() > 10) {
                    setTitle(title.substring(0, 10) + "...");
                } else {
                    setTitle(title);
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Landscape and hiding the WebView happen before the duplicate check. A second request
            // while a view is shown is refused at once through its own callback.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.INVISIBLE);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            // Undoes onShowCustomView in reverse. Notifying the callback lets the WebView take the
            // video back before it is made visible again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Geolocation is always refused, and the refusal is not retained, so the page may ask
            // again.
            callback.invoke(origin, false, false);
            ToastUtil.showShortRes(R.string.message_permission_location_fail);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
        }

        /**
         * The dialog cannot be cancelled, so OK is the only way out and the JsResult is always
         * confirmed. Returning true tells the WebView the dialog is handled here.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            builder.setTitle("消息");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        /**
         * OK confirms and Cancel cancels the JsResult; disabling cancel-by-back ensures one of the
         * two is always called.
         */
        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            builder.setTitle("confirm");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.confirm();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.cancel();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // An empty mapping, from unsupported or absent resources, is denied without asking the
            // user.
            String[] permissions = mapWebPermissions(request.getResources());
            if (permissions.length == 0) {
                request.deny();
                return;
            }
            PermissionHelper.requestPermissions(
                    BrowserActivity.this,
                    null,
                    permissions,
                    buildPermissionPrompt(permissions, request.getOrigin()),
                    new PermissionHelper.PermissionListener() {
                        @Override
                        public void onAllGranted() {
                            // Grants the page's original resources only when all the mapped
                            // Android permissions are granted. Denial and the settings redirect
                            // both deny the request.
                            request.grant(request.getResources());
                        }

                        @Override
                        public void onDenied() {
                            request.deny();
                        }

                        @Override
                        public void onOpenSettings() {
                            request.deny();
                        }
                    }
            );
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         final ValueCallback<Uri[]> filePathCallbacks,
                                         final FileChooserParams fileChooserParams) {
            // Capture requests need the CAMERA permission before the camera opens. On refusal, the
            // given callback and any stored callbacks are answered with null.
            final boolean captureEnabled = fileChooserParams != null && fileChooserParams.isCaptureEnabled();
            if (captureEnabled) {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                String currentUrl = webView == null ? null : webView.getUrl();
                Uri currentUri = TextUtils.isEmpty(currentUrl) ? null : Uri.parse(currentUrl);
                String host = getHostOrDefault(currentUri);
                PermissionHelper.requestPermissions(
                        BrowserActivity.this,
                        null,
                        permissions,
                        getString(R.string.message_permission_rationale_camera_tpl, host),
                        new PermissionHelper.PermissionListener() {
                            @Override
                            public void onAllGranted() {
                                launchCameraChooser(null, filePathCallbacks, captureEnabled);
                            }

                            @Override
                            public void onDenied() {
                                filePathCallbacks.onReceiveValue(null);
                                cancelFileChooser();
                                ToastUtil.showShort("没有权限，无法上传文件");
                            }

                            @Override
                            public void onOpenSettings() {
                                filePathCallbacks.onReceiveValue(null);
                                cancelFileChooser();
                            }
                        }
                );
                return true;
            }
            // Plain picks show a rationale first. Confirming opens the content chooser with the
            // page's accept types and mode, and cancelling answers null. Both branches return
            // true, so this activity owns the callback and must answer it.
            String currentUrl = webView == null ? null : webView.getUrl();
            String host = getHostOrDefault(TextUtils.isEmpty(currentUrl) ? null : Uri.parse(currentUrl));
            PermissionHelper.showRationale(
                    BrowserActivity.this,
                    getString(R.string.message_file_chooser_rationale_tpl, host),
                    new PermissionHelper.RationaleListener() {
                        @Override
                        public void onConfirm() {
                            launchContentChooser(filePathCallbacks, fileChooserParams);
                        }

                        @Override
                        public void onCancel() {
                            filePathCallbacks.onReceiveValue(null);
                        }
                    }
            );
            return true;
        }

        /**
         * Single-Uri entry for older file inputs. With no capture value it shows the rationale and
         * then an image pick; with any capture value it asks for CAMERA and then opens the camera.
         * The page's accept type does not affect either path.
         */
        public void openFileChooserCompat(final ValueCallback<Uri> valueCallback,
                                          String acceptType,
                                          String capture) {
            final boolean cameraRequested = !TextUtils.isEmpty(capture);
            String currentUrl = webView == null ? null : webView.getUrl();
            String host = getHostOrDefault(TextUtils.isEmpty(currentUrl) ? null : Uri.parse(currentUrl));
            if (!cameraRequested) {
                PermissionHelper.showRationale(
                        BrowserActivity.this,
                        getString(R.string.message_file_chooser_rationale_tpl, host),
                        new PermissionHelper.RationaleListener() {
                            @Override
                            public void onConfirm() {
                                launchCameraChooser(valueCallback, null, false);
                            }

                            @Override
                            public void onCancel() {
                                valueCallback.onReceiveValue(null);
                            }
                        }
                );
                return;
            }
            PermissionHelper.requestPermissions(
                    BrowserActivity.this,
                    null,
                    new String[]{Manifest.permission.CAMERA},
                    getString(R.string.message_permission_rationale_camera_tpl, host),
                    new PermissionHelper.PermissionListener() {
                        @Override
                        public void onAllGranted() {
                            launchCameraChooser(valueCallback, null, true);
                        }

                        @Override
                        public void onDenied() {
                            valueCallback.onReceiveValue(null);
                        }

                        @Override
                        public void onOpenSettings() {
                            valueCallback.onReceiveValue(null);
                        }
                    }
            );
        }

        @Keep
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooserCompat(valueCallback, acceptType, null);
        }

        /**
         * Passes a null accept type and no capture value, so it always takes the non-camera
         * image-pick path.
         */
        @Keep
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, null);
        }
    }

}

/*
 * Caches two per-account settings for the current staff: a TransferWaitAlertConfig from the common
 * settings endpoint and a showUnresponseTime flag from the setting data query. load first checks
 * for a change of page token or corp:user key, and on a change drops the cached values and pending
 * requests. It then starts each POST unless one of that kind is already in flight. Replies arrive
 * on the main scheduler, and a sequence number per request kind lets cancelRequests make late
 * replies be discarded. The getters return cached values only while the token and account still
 * match.
 */
package app.chat.network;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.rpccommon.http.util.ApiHostUtil;

import app.http.HttpUtils;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.api.StatusHolder;

import app.model3.SessionMessageUtils;
import app.model3.StaffAccount;
import app.model3.TransferWaitAlertConfig;

import io.reactivex.disposables.Disposable;

import java.util.Collections;

import app.mainthread.MainThreadScheduler;
import app.session.AccountSession;

public final class UserConfigLoader {

    private TransferWaitAlertConfig userInfo;
    private boolean showUnresponseTime;
    private String token;
    private String accountKey;

    /**
     * The pending flags stop duplicate requests, and the seq counters mark the latest request of
     * each kind so replies from cancelled or older ones are ignored.
     */
    private boolean userRequestPending;
    private int userRequestSeq;
    private Disposable userDisposable;
    private boolean settingRequestPending;
    private int settingRequestSeq;
    private Disposable settingDisposable;

    /**
     * Example: corp 12 and user 34 give "12:34", so switching either one counts as a new account.
     */
    private static String buildAccountKey() {
        return AccountSession.getCorpId() + ":" + AccountSession.getUserId();
    }

    private static String currentPageToken() {
        StaffAccount staff = AccountSession.getStaff();
        return staff == null ? null : staff.getPageToken();
    }

    public void load(Runnable callback) {
        String newPageToken = currentPageToken();
        String newAccountKey = buildAccountKey();
        // On a token or account change, state is reset and callback runs at once so listeners drop
        // old values; it may run again as each request succeeds.
        if (!TextUtils.equals(token, newPageToken)
                || !TextUtils.equals(accountKey, newAccountKey)) {
            cancelRequests();
            token = newPageToken;
            accountKey = newAccountKey;
            showUnresponseTime = false;
            userInfo = null;
            callback.run();
        }

        // The setting request is tried on every call, even when nothing changed; the empty-token
        // check and its own pending flag decide whether it is sent.
        fetchSetting(callback);
        if (TextUtils.isEmpty(token) || userRequestPending) {
            return;
        }

        userRequestPending = true;
        // The incremented seq is captured by the lambdas: with seq 3 in flight, a cancel moves the
        // counter to 4 and the reply tagged 3 is then dropped.
        int requestSeq = ++userRequestSeq;
        userDisposable = HttpUtils.postAsync(
                        Uri.parse(String.format(ApiHostUtil.getHostTemplate(),
                                AccountSession.getCorpId()) + "/jingwei/setting/data")
                                .buildUpon()
                                .appendQueryParameter("token", token)
                                .build().toString(),
                        "{\"query\":\"{ user }\"}",
                        new StatusHolder())
                .observeOn(MainThreadScheduler.getMainScheduler())
                .subscribe(response -> onUserResponse(requestSeq, callback, response),
                        error -> onUserError(requestSeq, error));
    }

    private void onUserResponse(int requestSeq, Runnable callback, ApiResponse response) throws Exception {
        // A stale reply leaves the pending flag alone, because that flag now belongs to the newer
        // request.
        if (requestSeq != userRequestSeq) {
            return;
        }
        userRequestPending = false;
        // A non-200 reply or a changed session keeps the previous flag, but the request still
        // counts as finished.
        if (!isSessionValid() || response.getCode() != 200) {
            return;
        }
        Boolean cached = parseShowUnresponseTime(response.getData());
        // callback runs only when the data has the expected shape.
        if (cached != null) {
            showUnresponseTime = cached;
            callback.run();
        }
    }

    private void onUserError(int requestSeq, Throwable error) throws Exception {
        if (requestSeq == userRequestSeq) {
            userRequestPending = false;
        }
    }

    /**
     * Reads {@code data.user.showUnresponseTime} from the response data via
     * {@code SessionMessageUtils.isTruthy}. Wrong shape returns `null` so the caller can skip without
     * disturbing the cached flag.
     */
    static Boolean parseShowUnresponseTime(Object data) {
        if (!(data instanceof JSONObject)) {
            return null;
        }
        Object inner = ((JSONObject) data).get("data");
        if (!(inner instanceof JSONObject)) {
            return null;
        }
        Object user = ((JSONObject) inner).get("user");
        if (!(user instanceof JSONObject)) {
            return null;
        }
        return SessionMessageUtils.isTruthy(((JSONObject) user).get("showUnresponseTime"));
    }

    private void onSettingResponse(int requestSeq, Runnable callback, ApiResponse response) throws Exception {
        if (requestSeq != settingRequestSeq) {
            return;
        }
        settingRequestPending = false;
        if (!isSessionValid() || response.getCode() != 200) {
            return;
        }
        TransferWaitAlertConfig parsed = TransferWaitAlertConfig.fromSettings(response.getData());
        if (parsed != null) {
            userInfo = parsed;
            callback.run();
        }
    }

    private void onSettingError(int requestSeq, Throwable error) throws Exception {
        if (requestSeq == settingRequestSeq) {
            settingRequestPending = false;
        }
    }

    private boolean isSessionValid() {
        // Valid means a non-empty token that still equals the staff's page token, under the same
        // corp:user key captured at load.
        return !TextUtils.isEmpty(token)
                && TextUtils.equals(token, currentPageToken())
                && TextUtils.equals(accountKey, buildAccountKey());
    }

    private void fetchSetting(Runnable callback) {
        if (TextUtils.isEmpty(token) || settingRequestPending) {
            return;
        }

        settingRequestPending = true;
        final int requestSeq = ++settingRequestSeq;
        String url = Uri.parse(String.format(ApiHostUtil.getHostTemplate(),
                        AccountSession.getCorpId()) + "/chat/api/setting/common/get")
                .buildUpon()
                .appendQueryParameter("token", token)
                .build()
                .toString();
        JSONObject params = new JSONObject();
        params.put("keyList", Collections.singletonList(
                "TRANSFER_SESSION_WAIT_TIMER_ALERT_CONFIG"));
        StatusHolder status = new StatusHolder();
        settingDisposable = HttpUtils.postAsync(url, params.toJSONString(), status)
                .observeOn(MainThreadScheduler.getMainScheduler())
                .subscribe(response -> onSettingResponse(requestSeq, callback, response),
                        error -> onSettingError(requestSeq, error));
    }

    public void cancelRequests() {
        // Bumping both counters first makes any reply still delivered after this fail its seq
        // check.
        settingRequestSeq++;
        settingRequestPending = false;
        if (settingDisposable != null) {
            settingDisposable.dispose();
            settingDisposable = null;
        }

        userRequestSeq++;
        userRequestPending = false;
        if (userDisposable != null) {
            userDisposable.dispose();
            userDisposable = null;
        }
    }

    public TransferWaitAlertConfig getUserInfo() {
        // A cleared or changed session yields null rather than another account's config.
        return isSessionValid() ? userInfo : null;
    }

    public boolean shouldShowUnresponseTime() {
        return showUnresponseTime && isSessionValid();
    }
}

/*
 * Shows a full-screen dialog that lists queued sessions so staff can take one or open its history.
 * On view creation it subscribes to queue-enter results and starts three requests. One fetches the
 * queue list. The other two fetch the settings and the free-time/permissions data, and both must
 * succeed before parseQueueSettings sets queueEnabled, firstOnly and maxShow. refreshViews removes
 * sessions that SessionManager2 already holds and redraws the list, empty, error and progress
 * states from loading and loadFailed. A take sends an enter-queue request; a matching 200 result
 * closes the dialog and notifies the parent SessionListener, while any other result reloads the
 * list. terminate sets finished and cancels calls, so callbacks that arrive later are ignored
 * through isActive.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.chat.network.ChatApi;
import app.model3.ChatSession;
import app.session.MessageToast;
import app.session.QueueEnterTracker;
import app.session.SessionManager2;
import app.session2.PrefsStore;
import app.ui.dialog.LoadingDialog;
import util2.ToastUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.BaseCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.QueueSessionResponse;
import com.qiyukf.rpcinterface.response.sessioncommon.LastMessageBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.DrawableUtil;
import app.emoji.EmojiTextUtil;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 主类：队列用户对话框入口
 */
public final class QueueSessionDialogFragment extends DialogFragment {

    /**
     * Default row cap, also used when the server limit is missing or not positive.
     */
    private static final int MAX_SHOW_LIMIT = 50;

    /**
     * Backing list handed to the ArrayAdapter, so edits here followed by notifyDataSetChanged
     * redraw the rows.
     */
    private final List<QueueSessionResponse> sessions = new ArrayList<>();

    private ArrayAdapter<QueueSessionResponse> adapter;

    private ProgressBar progressBar;

    private View emptyView;

    private TextView emptyText;

    private TextView totalText;

    private ListView listView;

    private LoadingDialog loadingDialog;

    private QueueEnterTracker sessionWatcher;

    private Call<QiyukfApiBase<List<QueueSessionResponse>>> queueListCall;

    private Call<QiyukfApiBase<JsonObject>> settingsCall;

    private Call<QiyukfApiBase<JsonObject>> freeTimeCall;

    /**
     * Held in a field so that removeListener gets the same instance addListener got; a new method
     * reference would be a different object.
     */
    private final QueueEnterTracker.QueueEnterListener sessionCallback = this::onSessionStatus;

    /**
     * Holds the settings response; settings and permissions are both non-null only once both
     * halves have arrived.
     */
    private JsonObject settings;

    private JsonObject permissions;

    private boolean loading;

    private boolean loadFailed;

    /**
     * Set by terminate or a successful take; once true, loadQueue returns early, callbacks are
     * ignored and onStart dismisses.
     */
    private boolean finished;

    /**
     * When true, only the session at index 0 can be taken.
     */
    private boolean firstOnly;

    private boolean queueEnabled;

    private int maxShow = MAX_SHOW_LIMIT;

    /**
     * Identifies the outstanding take, together with pendingRequestId; zero in both means no take
     * is pending.
     */
    private long pendingSessionId;

    private long pendingRequestId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), R.style.QueueSessionDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_session_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new LoadingDialog(requireContext());
        loadingDialog.setMessage(getString(R.string.nim_taking_session));
        progressBar = view.findViewById(R.id.session_progress);
        emptyView = view.findViewById(R.id.empty_layout);
        emptyText = view.findViewById(R.id.empty_message);
        totalText = view.findViewById(R.id.session_total);
        listView = view.findViewById(R.id.session_list);
        adapter = new QueueSessionAdapter();
        listView.setAdapter(adapter);
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        emptyText.setOnClickListener(this::onRetryClick);
        View dismiss = view.findViewById(R.id.tap_dismiss);
        dismiss.setOnClickListener(this::onDismissClick);
        // Every layout change recomputes the height of the tap-to-dismiss area.
        view.addOnLayoutChangeListener((layout, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                adjustHeight(dismiss, layout, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        sessionWatcher = SessionManager2.getInstance().getQueueEnterTracker();
        sessionWatcher.addListener(sessionCallback);
        // The settings and the queue list load in parallel; take buttons stay hidden until both
        // have succeeded.
        requestSettings();
        loadQueue();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, so the window is looked up only through a null check.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // A dialog already marked finished is closed as soon as it starts again.
        if (finished) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        terminate();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        terminate();
        super.onDismiss(dialog);
    }

    public void loadQueue() {
        if (finished) return;
        // Cancelling the previous call means only the newest response is applied; a cancelled call
        // fails isActive.
        if (queueListCall != null) {
            queueListCall.cancel();
        }
        loading = true;
        loadFailed = false;
        refreshViews();
        queueListCall = RPCApiFactory.create(QiyukfApi.class)
                .getQueueSessionList(SessionManager2.getLoginInfo() == null ? null : SessionManager2.getLoginInfo().getPageToken(), 1);
        queueListCall.enqueue(new BaseCallback<QiyukfApiBase<List<QueueSessionResponse>>>() {
            @Override
            public void onResponse(Call<QiyukfApiBase<List<QueueSessionResponse>>> call,
                                   Response<QiyukfApiBase<List<QueueSessionResponse>>> response) {
                if (!isActive(call)) return;
                QiyukfApiBase<List<QueueSessionResponse>> body = response.body();
                // A non-2xx response yields its HTTP code, a missing body yields 500, and
                // otherwise the body's own code is used; so HTTP 404 gives 404, and HTTP 200 with
                // body code 200 counts as success.
                int code = !response.isSuccessful() ? response.code() : body == null ? 500 : body.getCode();
                // Returns before loading is cleared, so the progress state is left as it was.
                if (code == 8001) {
                    MessageToast.handleTokenInvalid(1);
                    return;
                }
                loading = false;
                // A code of 200 can only come from a successful response with a non-null body, so
                // body is not null here.
                loadFailed = code != 200 || body.getResult() == null;
                if (!loadFailed) {
                    sessions.clear();
                    // Null entries, non-positive ids and repeated ids are dropped, keeping the
                    // first copy; ids [5, 5, 0, 7] become [5, 7].
                    Set<Long> ids = new HashSet<>();
                    for (QueueSessionResponse item : body.getResult()) {
                        if (item != null && item.getId() > 0 && ids.add(item.getId())) sessions.add(item);
                    }
                    // A missing or unparseable total becomes 0 and negatives are clamped; "12"
                    // gives 12 and "-3" gives 0.
                    Integer total = parseIntOrNull(body.getTotal());
                    int size = total == null ? 0 : Math.max(0, total);
                    totalText.setText(getString(R.string.nim_taking_session_total, size));
                    if (getSessionListener() != null) getSessionListener().onTotalChanged(size);
                }
                refreshViews();
            }

            @Override
            public void onFailure(Call<QiyukfApiBase<List<QueueSessionResponse>>> call, Throwable t) {
                if (!isActive(call)) return;
                loading = false;
                loadFailed = true;
                refreshViews();
            }
        });
    }

    private void requestSettings() {
        // Old calls are cancelled and the state reset, so halves from different rounds are never
        // combined.
        if (settingsCall != null) settingsCall.cancel();
        if (freeTimeCall != null) freeTimeCall.cancel();
        resetState();
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        String token = SessionManager2.getLoginInfo() == null ? null : SessionManager2.getLoginInfo().getPageToken();
        String tokenValue = PrefsStore.getTokenValue();
        JsonArray keys = new JsonArray();
        keys.add("oldSetting_session_from_queue");
        keys.add("CHAT_QUEUE_ADVANCE_ORDER");
        keys.add("oldSetting_queue_show_limit");
        JsonObject body = new JsonObject();
        body.add("keyList", keys);
        // Posts the three keys as a JSON body of the form {"keyList": [...]}.
        settingsCall = api.getQueueSessionSettings(token, RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body.toString()));
        // This request authenticates with the PrefsStore token rather than the login page token.
        freeTimeCall = api.getFreeTimeAndPermissionReturnStr(tokenValue);
        settingsCall.enqueue(newSettingsCallback(true));
        freeTimeCall.enqueue(newSettingsCallback(false));
    }

    /**
     * One callback shape serves both requests; isSettings picks which field a successful result
     * fills.
     */
    private BaseCallback<QiyukfApiBase<JsonObject>> newSettingsCallback(boolean isSettings) {
        return new BaseCallback<QiyukfApiBase<JsonObject>>() {
            @Override
            public void onResponse(Call<QiyukfApiBase<JsonObject>> call, Response<QiyukfApiBase<JsonObject>> response) {
                if (!isActive(call)) return;
                QiyukfApiBase<JsonObject> body = response.body();
                int code = !response.isSuccessful() ? response.code() : body == null ? 500 : body.getCode();
                if (code == 8001) {
                    MessageToast.handleTokenInvalid(1);
                    return;
                }
                // A failure of either half clears both fields, so queue taking stays disabled
                // until requestSettings runs again.
                if (code != 200 || body.getResult() == null) {
                    resetState();
                } else {
                    if (isSettings) {
                        settings = body.getResult();
                    } else {
                        permissions = body.getResult();
                    }
                    // Wait until both settings and permissions have arrived
                    if (settings == null || permissions == null) return;
                    parseQueueSettings();
                }
                refreshViews();
            }

            @Override
            public void onFailure(Call<QiyukfApiBase<JsonObject>> call, Throwable t) {
                if (!isActive(call)) return;
                resetState();
                refreshViews();
            }
        };
    }

    private void parseQueueSettings() {
        // Each entry is expected to be an object with key and value; entries of any other shape
        // are skipped, and a later entry with the same key overwrites an earlier one.
        JsonElement settingItems = settings.get("settingList");
        JsonArray items = settingItems != null && settingItems.isJsonArray() ? settingItems.getAsJsonArray() : null;
        JsonElement sessionFromQueue = null;
        JsonElement firstOrder = null;
        JsonElement limit = null;
        if (items != null) {
            for (JsonElement itemElement : items) {
                JsonObject item = asJsonObjectOrNull(itemElement);
                if (item == null) continue;
                JsonElement key = item.get("key");
                if (key == null || !key.isJsonPrimitive()) continue;
                if ("oldSetting_session_from_queue".equals(key.getAsString())) sessionFromQueue = item.get("value");
                if ("CHAT_QUEUE_ADVANCE_ORDER".equals(key.getAsString())) firstOrder = item.get("value");
                if ("oldSetting_queue_show_limit".equals(key.getAsString())) limit = item.get("value");
            }
        }
        JsonObject corpPermission = asJsonObjectOrNull(permissions.get("corpPermission"));
        Integer firstOrderValue = parseIntElement(firstOrder);
        Integer limitValue = parseIntElement(limit);
        // All four conditions must hold: corp permission SESSION_FROM_QUEUE is 1, the from-queue
        // setting is 1, and the order setting is 0 or 1. With permission 1, setting 1 and order 2,
        // queueEnabled is false.
        queueEnabled = corpPermission != null
                && Integer.valueOf(1).equals(parseIntElement(corpPermission.get("SESSION_FROM_QUEUE")))
                && Integer.valueOf(1).equals(parseIntElement(sessionFromQueue))
                && firstOrderValue != null
                && (firstOrderValue == 0 || firstOrderValue == 1);
        firstOnly = Integer.valueOf(1).equals(firstOrderValue);
        // A limit of "20" gives 20 rows; "0", a negative value, a missing value or a non-number
        // gives MAX_SHOW_LIMIT.
        maxShow = limitValue != null && limitValue > 0 ? limitValue : MAX_SHOW_LIMIT;
    }

    private void refreshViews() {
        // Walks backwards so that removals do not shift indices still to be visited; it drops
        // sessions that SessionManager2 already holds.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (SessionManager2.getInstance().getSession(sessions.get(i).getId()) != null) sessions.remove(i);
        }
        adapter.notifyDataSetChanged();
        // A load failure takes precedence; the empty message appears only when not loading and no
        // row is visible; otherwise there is no message.
        String error = loadFailed ? getString(R.string.nim_taking_session_load_failed) : !loading && adapter.getCount() == 0 ? getString(R.string.nim_taking_session_empty) : null;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
        // With no rows the empty view stretches (height 0, weight 1) to fill the space; otherwise
        // it wraps its content.
        params.height = adapter.getCount() == 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.weight = adapter.getCount() == 0 ? 1 : 0;
        emptyView.setLayoutParams(params);
        emptyView.setVisibility(loading || !TextUtils.isEmpty(error) ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyText.setText(error);
        emptyText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        // The message acts as a retry button only after a failure, and not while a reload is
        // running.
        emptyText.setClickable(loadFailed && !loading);
        emptyText.setFocusable(loadFailed && !loading);
        listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onRetryClick(View view) {
        loadQueue();
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    private void adjustHeight(View dismiss, View layout, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Height is the smaller of 120dp and a quarter of the view height; at density 3, a height
        // of 1600 gives min(360, 400) = 360 px, and a height of 1000 gives 250.
        int min = Math.min(Math.round(120 * getResources().getDisplayMetrics().density), (bottom - top) / 4);
        ViewGroup.LayoutParams params = dismiss.getLayoutParams();
        if (params.height != min) {
            params.height = min;
            dismiss.setLayoutParams(params);
        }
    }

    /**
     * Reached from both onDestroyView and onDismiss; repeating it only removes the listener again
     * and cancels calls that are already null.
     */
    private void terminate() {
        finished = true;
        detachWatcher();
        cancelRequests();
    }

    private void detachWatcher() {
        // Also clears the pending take ids, so a late result no longer matches.
        dismissLoading();
        if (sessionWatcher != null) sessionWatcher.removeListener(sessionCallback);
    }

    private void cancelRequests() {
        if (queueListCall != null) queueListCall.cancel();
        if (settingsCall != null) settingsCall.cancel();
        if (freeTimeCall != null) freeTimeCall.cancel();
        queueListCall = null;
        settingsCall = null;
        freeTimeCall = null;
    }

    private void resetState() {
        queueEnabled = false;
        maxShow = MAX_SHOW_LIMIT;
        settings = null;
        permissions = null;
    }

    private QueueSessionResponse findSession(long id) {
        // Scans only the first getCount rows, so sessions beyond maxShow are never found.
        for (int i = 0; i < adapter.getCount(); i++) {
            QueueSessionResponse item = sessions.get(i);
            if (item.getId() == id) return item;
        }
        return null;
    }

    private boolean isActive(Call<?> call) {
        return !finished && !call.isCanceled();
    }

    private void takeSession(long id) {
        QueueSessionResponse session = findSession(id);
        // A take needs a resumed dialog, a takeable session and an IM client status of SYNC_DONE;
        // otherwise the tap is ignored.
        if (!isResumed() || finished || !canTakeSession(session) || NIMClient.getStatus() != StatusCode.SYNC_DONE)
            return;
        loadingDialog.setMessage(getString(R.string.nim_taking_session));
        loadingDialog.show();
        pendingSessionId = session.getId();
        pendingRequestId = sessionWatcher.sendEnterQueue(session.getId(), session.getUser().getId());
        // A zero request id closes the loading dialog and clears the pending ids straight away.
        if (pendingRequestId == 0) dismissLoading();
    }

    private boolean canTakeSession(QueueSessionResponse session) {
        return session != null
                && queueEnabled
                && !loading
                && !loadFailed
                && (!firstOnly || sessions.get(0) == session)
                && session.getUser() != null
                && session.getUser().getId() > 0
                && SessionManager2.getInstance().getSession(session.getId()) == null;
    }

    private void onSessionStatus(long id, long requestId, int code, String message) {
        if (finished) return;
        // Only the result for the pending pair closes the loading dialog and may show a toast;
        // other results, and non-200 results for the pair, fall through to loadQueue.
        if (pendingSessionId == id && pendingRequestId == requestId) {
            dismissLoading();
            if (isResumed() && !TextUtils.isEmpty(message)) ToastUtil.showShort(message);
            if (code == 200) {
                finished = true;
                SessionListener listener = getSessionListener();
                dismissAllowingStateLoss();
                if (listener != null) listener.onFinished();
                return;
            }
        }
        loadQueue();
    }

    private void loadHistory(long id) {
        QueueSessionResponse session = findSession(id);
        if (!isResumed() || finished || session == null) return;
        loadingDialog.setMessage(getString(R.string.nim_loading));
        loadingDialog.show();
        // The result arrives in onHistoryLoaded.
        ChatApi.getSession(session.getId(), (code, data) -> onHistoryLoaded(code, data));
    }

    private void onHistoryLoaded(int code, @Nullable ChatSession data) {
        if (finished) return;
        loadingDialog.dismiss();
        // The loading dialog is closed even when the screen is not shown; history opens only while
        // the dialog is resumed and visible.
        if (!isResumed() || getDialog() == null || !getDialog().isShowing()) return;
        if (code == 200 && data != null) {
            MessageHistoryActivity.launchFromFragment(getParentFragment(), data, 0, 0, 8);
        } else {
            ToastUtil.showShort("获取会话记录信息失败，请稍后重试");
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
        pendingSessionId = 0;
        pendingRequestId = 0;
    }

    @Nullable
    private SessionListener getSessionListener() {
        // The listener is the parent fragment, used only when it implements SessionListener.
        return getParentFragment() instanceof SessionListener ? (SessionListener) getParentFragment() : null;
    }

    @Nullable
    private static Integer parseIntElement(@Nullable JsonElement element) {
        // A null or non-primitive element gives null; "1" gives 1, while a value such as 1.0 turns
        // into "1.0" and also gives null.
        return parseIntOrNull(element != null && element.isJsonPrimitive() ? element.getAsString() : null);
    }

    @Nullable
    private static JsonObject asJsonObjectOrNull(@Nullable JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Nullable
    private static Integer parseIntOrNull(@Nullable String text) {
        try {
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Shows at most maxShow rows; with 80 sessions and maxShow 50, getCount returns 50.
     */
    private final class QueueSessionAdapter extends ArrayAdapter<QueueSessionResponse> {
        QueueSessionAdapter() {
            super(requireContext(), R.layout.nim_session_list_item, sessions);
        }

        @Override
        public int getCount() {
            return Math.min(maxShow, super.getCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.nim_session_list_item, parent, false);
            QueueSessionResponse item = getItem(position);
            UserBean user = item.getUser();
            String name = user == null ? getString(R.string.nim_queue_session_default_name) : user.getRealname();
            ((TextView) convertView.findViewById(R.id.view_name)).setText(name);

            HeadImageView avatar = convertView.findViewById(R.id.view_image);
            // The avatar shows the last character of the name, or nothing when the name is empty.
            avatar.setText(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(name.length() - 1)));
            // The background color is chosen from the user id cast to int, or 0 when there is no
            // user.
            avatar.setBgColor(DrawableUtil.getBgColor(user == null ? 0 : (int) user.getId()));
            avatar.loadImage(user == null ? null : user.getAvatar(), 0);

            TextView lastContent = convertView.findViewById(R.id.view_last_message_content);
            String text = buildLastMessageText(item.getLastMessage());
            EmojiTextUtil.setEmojiText(getContext(), lastContent, text);
            lastContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            // The divider is hidden on the last visible row.
            convertView.findViewById(R.id.view_divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            TextView take = convertView.findViewById(R.id.view_take);
            bindActionButton(take, item);
            // Listeners are set again on each bind, so a recycled row acts on the item it now
            // shows.
            take.setOnClickListener(v -> onTakeClick(item, v));
            convertView.setOnClickListener(v -> onItemClick(item, v));
            return convertView;
        }

        private void onTakeClick(QueueSessionResponse item, View v) {
            takeSession(item.getId());
        }

        private void onItemClick(QueueSessionResponse item, View v) {
            loadHistory(item.getId());
        }
    }

    private void bindActionButton(TextView button, QueueSessionResponse item) {
        // Shown only when the session can be taken; enabled only when the IM client has also
        // reached SYNC_DONE.
        boolean show = canTakeSession(item);
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setEnabled(show && NIMClient.getStatus() == StatusCode.SYNC_DONE);
    }

    private String buildLastMessageText(@Nullable LastMessageBean item) {
        if (item == null) return "";
        RecentContactImpl contact = new RecentContactImpl();
        MsgTypeEnum type = MessageConverter.parseMsgType(item.getType());
        // Tips and userAdvanceToLine are treated as notifications, so their content goes through
        // setContent; other non-text types pass through fixRichTextCmd into the attachment string.
        if (type == MsgTypeEnum.tips || type == MsgTypeEnum.userAdvanceToLine) type = MsgTypeEnum.notification;
        contact.setTypeOfMsg(type.getValue());
        if (type == MsgTypeEnum.text || type == MsgTypeEnum.notification)
            contact.setContent(item.getContent());
        else
            contact.setAttachStr(MessageConverter.fixRichTextCmd(item.getType(), item.getContent()));
        contact.setUserName(item.getUserName());
        contact.setFromUser(item.getFromUser());
        return MessageConverter.getRecentContactText(getContext(), contact);
    }

    /**
     * Implemented by the parent fragment: onTotalChanged gets each clamped total and onFinished
     * follows a successful take.
     */
    public interface SessionListener {
        void onTotalChanged(int total);

        void onFinished();
    }
}

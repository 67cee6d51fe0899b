package com.qiyukf.desk.ui.main.staff.fragment.online;

import app.model3.ChatSession;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;

/**
 * Ends the "正在结束服务" wait of a SessionListFragment: the session leaves the list through the session
 * listener; a failure is shown in the same dialog for a second.
 */
class EndSessionCallback extends RequestCallbackWrapper<ChatSession> {

    private final SessionListFragment fragment;

    EndSessionCallback(SessionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int code, ChatSession result, Throwable exception) {
        if (!fragment.isAdded()) {
            return;
        }
        if (code == 200) {
            fragment.loadingDialog.cancel();
        } else {
            fragment.loadingDialog.setProgressVisible(false);
            fragment.loadingDialog.setMessage(fragment.getString(R.string.session_end_failed));
            fragment.loadingDialog.showAndDismissAfter(1000L);
        }
    }
}

/*
 * Lets an agent pick a sub-company and transfer a session to it. The list comes from
 * ChatApi.getCompany: it loads once with an empty keyword and again on every change to the search
 * text. Only one search runs at a time, and the newest keyword typed during a request is searched
 * when that request returns. Choosing a row enables the confirm button, which opens RemarkActivity
 * for a remark. The remark result then triggers SessionNotifier.sendSubCorpSwitch with the
 * selected company id, and the screen finishes on success.
 */
package com.qiyukf.desk.ui.chat.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.ui.BaseActivity;

import app.annotation.FieldTag;
import app.util2.CollectionUtil;
import app.ui.holder.MemberItemHolder;
import app.model3.ChatSession;
import app.model3.PlatformCorpInfo;
import app.model3.PlatformCorps;
import app.model3.SessionModifyInfo;
import app.chat.network.ChatApi;
import app.session.SessionManager2;
import app.session.SessionNotifier;
import util2.ToastUtil;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
import java.util.ArrayList;

/**
 * 描述: 平台子企业转接
 */

public class PlatformCorpTransferActivity extends BaseActivity {
    @FieldTag(R.id.platform_corp_transfer_search_input)
    private EditText searchInput;
    @FieldTag(R.id.platform_corp_transfer_empty_view)
    private TextView emptyView;
    @FieldTag(R.id.platform_corp_transfer_corp_list)
    private ListView corpList;
    @FieldTag(R.id.platform_corp_transfer_error_view)
    private View errorView;
    private BaseListAdapter<PlatformCorpInfo> corpAdapter;
    private ArrayList<PlatformCorpInfo> corpItems = new ArrayList<>();
    /**
     * Index into corpItems, with -1 meaning nothing is selected; it is reset whenever the list is
     * replaced.
     */
    private int selectedIndex = -1;
    private long sessionId;
    /**
     * Set while a search request is running; cleared in onSearchResult before any pending keyword
     * is searched.
     */
    private boolean requesting = false;
    private String pendingKeyword = null;
    private View confirmButton;

    /**
     * 搜索机构
     */
    private void searchCorps(String keyword) {
        // Only one search runs at a time. A call made while one is pending keeps its keyword,
        // which is searched once the pending one returns.
        if (requesting) {
            // Only the newest keyword is kept: typing "a" then "ab" during one request searches
            // "ab" next and never "a".
            pendingKeyword = keyword;
            return;
        }
        requesting = true;
        final PlatformCorpTransferActivity self = this;
        ChatApi.getCompany(keyword, (code, result) -> self.onSearchResult(keyword, code, result));
    }

    /**
     * 获取被选中企业的id
     */
    private int getSelectedCorpId() {
        // Returns 0 when nothing is selected or the index is out of range for the current list.
        if (selectedIndex >= 0 && selectedIndex < corpItems.size()) {
            return corpItems.get(selectedIndex).getCorpId();
        }
        return 0;
    }

    private void showCorps(String keyword, ArrayList<PlatformCorpInfo> data) {
        // Selection is cleared and confirm is disabled before the list is replaced, since an old
        // index would point at a different company in the new list.
        selectedIndex = -1;
        corpAdapter.setSelectedIndex(selectedIndex);
        confirmButton.setEnabled(false);
        corpItems.clear();
        if (!CollectionUtil.isNullOrEmpty(data)) {
            corpItems.addAll(data);
            corpList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            corpList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The empty message depends on the keyword: an empty keyword means there are no
            // companies at all, a non-empty one means the search found nothing.
            emptyView.setText(TextUtils.isEmpty(keyword) ? "当前没有可转接的子企业" : "暂无搜索内容");
        }
        corpAdapter.notifyDataSetChanged();
    }

    /**
     * 显示搜索的企业
     */
    private void onSearchResult(String keyword, int code, PlatformCorps data) {
        if (isDestroyedCompat()) {
            return;
        }
        requesting = false;
        // When a newer keyword is waiting, this result is discarded unseen and the newer search
        // starts.
        if (pendingKeyword != null) {
            String next = pendingKeyword;
            pendingKeyword = null;
            searchCorps(next);
            return;
        }
        // On failure the error view is shown and the current list stays as it was.
        if (code != 200 || data == null) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        showCorps(keyword, data.getCorpList());
        errorView.setVisibility(View.GONE);
    }

    /**
     * 点击确定以后
     */
    private void onConfirm(View v) {
        SessionModifyInfo modifyInfo = new SessionModifyInfo();
        modifyInfo.setSessionId(sessionId);
        // Request code 1 is the one onActivityResult checks before sending the switch.
        modifyInfo.setModifyType(2);
        RemarkActivity.start(PlatformCorpTransferActivity.this, modifyInfo, 1);
    }

    /**
     * 点击重试以后
     */
    private void onRetry(View v) {
        // Retry always searches with an empty keyword, whatever the search box holds.
        searchCorps("");
    }

    private void onCorpItemClick(AdapterView parent, View view, int position, long id) {
        // Tapping the selected row again changes nothing.
        if (selectedIndex == position) {
            return;
        }
        selectedIndex = position;
        corpAdapter.setSelectedIndex(selectedIndex);
        corpAdapter.notifyDataSetChanged();
        confirmButton.setEnabled(true);
    }

    /**
     * 打开子企业转接界面
     *
     * @param context   上下文
     * @param sessionId 要转接的会话id
     */
    public static void start(Context context, long sessionId) {
        Intent intent = new Intent(context, PlatformCorpTransferActivity.class);
        intent.putExtra("sessionId", sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String remark = data.getStringExtra("MODIFY_REMARK_DATA_TAG");
            // The session is read again from SessionManager2 when the remark comes back, so a
            // session that closed while the remark screen was open stops the transfer.
            ChatSession chatSession = SessionManager2.getInstance().getSession(sessionId);
            if (chatSession.isClosed()) {
                ToastUtil.showToastText("会话已结束，转接失败");
                finish();
                return;
            }
            // The switch uses the company selected now, together with the remark text returned by
            // RemarkActivity.
            SessionNotifier.getInstance().sendSubCorpSwitch(sessionId, getSelectedCorpId(), remark, new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    if (code == 200) {
                        finish();
                    } else {
                        ToastUtil.showToastText("转接失败");
                    }
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_corp_transfer);
        // A missing extra defaults to -1, so ids of zero or below are rejected.
        sessionId = getIntent().getLongExtra("sessionId", -1L);
        if (sessionId <= 0) {
            ToastUtil.showToastText("参数错误");
            finish();
            return;
        }
        setBackAndTitleVisibility(true, true);
        setTitle("请选择要转接的子企业");
        confirmButton = createTextButtonRes(R.string.platform_corp_transfer_confirm);
        confirmButton.setEnabled(false);
        final PlatformCorpTransferActivity self = this;
        confirmButton.setOnClickListener(v -> self.onConfirm(v));
        errorView.setOnClickListener(v -> self.onRetry(v));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit; overlapping requests are merged by searchCorps.
                searchCorps(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        corpAdapter = new BaseListAdapter<>(this, corpItems, new ViewHolderProvider() {
            @Override
            public Class<? extends BaseViewHolder> getViewHolderClass(int position) {
                // Every row uses the same holder type, which matches the single view type below.
                return MemberItemHolder.class;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        });
        corpList.setAdapter(corpAdapter);
        corpList.setOnItemClickListener((parent, view, position, id) -> self.onCorpItemClick(parent, view, position, id));
        // First load with an empty keyword fills the list before the user types anything.
        searchCorps("");
    }
}

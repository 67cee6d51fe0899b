/*
 * Shows extra details for one chat session: visitor contact rows, the session remark, and a paged
 * list of the same visitor's earlier sessions. The session is looked up in SessionManager2 by the
 * id passed in the intent, and the screen closes if the id is unknown. History loads in pages of
 * 50: the first page appears behind a loading dialog, and later pages load when the user pulls up
 * to load more. Remark edits go through RemarkActivity with request code 8. When the result comes
 * back, onActivityResult updates both the visible remark and the matching history entry.
 */
package com.qiyukf.desk.ui.chat.activity.info;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableScrollView;

import app.adapter2.InfoListAdapter;
import app.adapter2.TicketListAdapter;
import app.http.HttpCallback;
import app.ui.dialog.LoadingDialog;
import com.qiyukf.logmodule.Logger;
import app.model3.ChatSession;
import app.model3.SessionModifyInfo;
import app.chat.network.ChatApi;
import app.session.SessionManager2;

import java.util.ArrayList;
import java.util.List;

import app.annotation.FieldTag;

/**
 * 描述: 会话的更多信息界面
 */

public class MoreActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    @FieldTag(R.id.more_remark_layout)
    private LinearLayout remarkLayout;
    @FieldTag(R.id.more_remark_text)
    private TextView remarkText;
    @FieldTag(R.id.more_refresh_layout)
    private PullToRefreshLayout refreshLayout;
    @FieldTag(R.id.more_scroll_view)
    private PullableScrollView scrollView;
    @FieldTag(R.id.more_history_list)
    private ListView historyList;
    @FieldTag(R.id.more_info_list)
    private ListView infoList;
    private ChatSession session;
    /**
     * Backing list shared with the history adapter; pages are appended to it, so its size doubles
     * as the offset for the next page.
     */
    private List<ChatSession> historyItems = new ArrayList<>();
    private TicketListAdapter historyAdapter;
    /**
     * Created in onCreate before requestFirstPage and cancelled in onDestroy if it is still
     * showing.
     */
    private LoadingDialog loadingDialog;

    /**
     * 第一次加载历史
     */
    private void requestFirstPage() {
        loadingDialog.setProgressVisible(true);
        loadingDialog.setMessage("正在加载");
        loadingDialog.show();
        final MoreActivity self = this;
        // Asks for the first 50 sessions of this visitor starting at offset 0; the result arrives
        // in onFirstPageLoaded.
        ChatApi.getSessionUsers(session.getVisitor().getId(), 0, 50, self::onFirstPageLoaded);
    }

    /**
     * 初始化历史
     */
    private void initHistoryList() {
        historyAdapter = new TicketListAdapter(this, historyItems);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's session is passed to the history screen by its position in
                // historyItems, which stays in step with the adapter because both use the same
                // list.
                MessageHistoryActivity.launchForResult(MoreActivity.this, historyItems.get(position), 1, 0, 8);
            }
        });
    }

    /**
     * 初始化信息查看列表
     */
    private void initInfoList() {
        List<String[]> infoRows = new ArrayList<>();
        infoRows.add(new String[]{"姓名", session.getVisitor().getRealName()});
        infoRows.add(new String[]{"手机", session.getVisitor().getMobile()});
        infoRows.add(new String[]{"邮箱", session.getVisitor().getEmail()});
        // A level row appears only for a VIP level above zero.
        if (session.getVisitor().getVipLevel() > 0) {
            infoRows.add(new String[]{"等级", String.valueOf(session.getVisitor().getVipLevel())});
        }
        // The referrer address is split on commas and its second and third parts form the region:
        // "a,b,c" gives "b c". With fewer than three parts the region is left empty.
        String[] address = session.getReferrer().getAddress().split(",");
        if (address.length >= 3) {
            infoRows.add(new String[]{"地区", address[1] + " " + address[2]});
        } else {
            infoRows.add(new String[]{"地区", ""});
        }
        // Terminal and page rows carry a third value alongside the label and main text.
        infoRows.add(new String[]{"终端", session.getTerminalStr(), session.getPlatformContainH5()});
        infoRows.add(new String[]{"页面", session.getReferrer().getTitle(), session.getReferrer().getUrl()});
        InfoListAdapter infoListAdapter = new InfoListAdapter(this, infoRows);
        infoList.setAdapter(infoListAdapter);
        //备注数据
        remarkText.setText(TextUtils.isEmpty(session.getDescription()) ? getString(R.string.more_remark_empty) : session.getDescription());
    }

    /**
     * 第一次加载完成
     */
    private void onFirstPageLoaded(int code, List<ChatSession> data) {
        // The request can finish after the screen is gone, so the result is dropped in that case.
        if (isDestroyedCompat()) {
            return;
        }
        loadingDialog.cancel();
        // On failure the dialog is reused to show an error message without a spinner, and it
        // dismisses itself after 1000 ms.
        if (code != 200 || data == null) {
            loadingDialog.setProgressVisible(false);
            loadingDialog.setMessage("历史备注记录获取失败");
            loadingDialog.showAndDismissAfter(1000L);
            return;
        }
        historyItems.addAll(data);
        notifyHistoryChanged();
    }

    /**
     * 加载下一页
     */
    private void loadHistoryPage(int skip) {
        ChatApi.getSessionUsers(session.getVisitor().getId(), skip, 50, new HttpCallback<List<ChatSession>>() {
            @Override
            public void onResult(int code, List<ChatSession> result) {
                // An empty page, a page with items and a failed request each end the load-more
                // gesture with a different code; only a page with items is appended.
                if (code == 200 && result != null) {
                    if (result.size() == 0) {
                        refreshLayout.loadMoreFinish(2);
                    } else {
                        refreshLayout.loadMoreFinish(0);
                        historyItems.addAll(result);
                        notifyHistoryChanged();
                    }
                } else {
                    refreshLayout.loadMoreFinish(1);
                }
            }
        });
    }

    /**
     * 更新历史数据
     */
    private void notifyHistoryChanged() {
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 加载下一页
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Offset equals the number of sessions already loaded: after a first page of 50, the next
        // request skips 50.
        loadHistoryPage(historyItems.size());
    }

    /**
     * 下拉刷新，不做处理
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches the one used by RemarkActivity.start in onClick.
        if (resultCode == RESULT_OK && data != null && requestCode == 8) {
            // 如果修改的是当前会话
            ChatSession temp = (ChatSession) data.getSerializableExtra("MODIFY_REMARK_DATA_TAG");
            if (temp.getId() == session.getId()) {
                session.setDescription(temp.getDescription());
                remarkText.setText(TextUtils.isEmpty(session.getDescription()) ? getString(R.string.more_remark_empty) : session.getDescription());
            }
            // 修改历史记录中对应的数据
            for (int i = 0; i < historyItems.size(); i++) {
                if (historyItems.get(i).getId() == temp.getId()) {
                    historyItems.set(i, temp);
                    notifyHistoryChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.more_remark_layout) {
            // The edit request carries the session's current category, status and remark along
            // with its id, so the remark screen receives the session's existing values together
            // with the new text.
            SessionModifyInfo info = new SessionModifyInfo();
            info.setSessionId(session.getId());
            info.setCategoryId(session.getCategory().getId());
            info.setStatusValue(session.getStatus().value());
            info.setDecoration(session.getDescription());
            RemarkActivity.start(MoreActivity.this, info, 8);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_more);
        // A missing extra defaults to 0, and the manager lookup then returns null for it, as for
        // any unknown id.
        long sessionId = getIntent().getLongExtra("session", 0L);
        session = SessionManager2.getInstance().getSession(sessionId);
        if (session == null) {
            Logger.log("MoreA", "argument sessionId: " + sessionId + " not exists");
            finish();
            return;
        }
        loadingDialog = new LoadingDialog(this);
        refreshLayout.setOnRefreshListener(this);
        scrollView.setPullEnabled(false, true);
        remarkLayout.setOnClickListener(this);
        initInfoList();
        initHistoryList();
        requestFirstPage();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is cancelled before the activity is torn down.
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.cancel();
        }
        super.onDestroy();
    }

}

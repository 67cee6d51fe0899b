/*
 * Shows a visitor's profile details, the current remark and the visitor's earlier sessions, with
 * pull-up paging for more sessions. In onCreate the session is looked up by id in the session
 * manager. Then the profile list is built, the history list is bound to mHisSessions, and the
 * first page of up to 50 sessions is fetched behind a progress dialog. Later pages are appended to
 * the same list, which the adapter reads directly, so every change is followed by refreshList.
 * Both the remark screen and the history screen report back with request code 8, and
 * onActivityResult merges the returned session into the remark text and the list.
 */
package com.qiyukf.desk.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseActivity;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.http.UnicornHttpClient;
import com.qiyukf.desk.http.util.UnicornCallback;
import com.qiyukf.desk.main.adapter.VisitorHisSessionAdapter;
import com.qiyukf.desk.main.adapter.VisitorInfoAdapter;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.model.constant.SessionFromType;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.ui.dialog.ProgressDialog;
import com.qiyukf.desk.ui.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.ui.pulltorefresh.PullableScrollView;
import com.qiyukf.desk.utils.binding.Bind;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾客信息和历史会话Activity
 */

public class MoreActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    @Bind(R.id.lv_visitor_info)
    private ListView lvVisitorInfo;
    @Bind(R.id.ptr_scroll_view)
    private PullableScrollView ptrScrollView;
    @Bind(R.id.lv_his_session)
    private ListView lvHisSession;
    @Bind(R.id.refresh_view)
    private PullToRefreshLayout ptrLayout;
    @Bind(R.id.ll_remark)
    private LinearLayout llRemark;
    @Bind(R.id.tv_remark_content)
    private TextView tvRemarkContent;
    private ProgressDialog mProgress;

    /**
     * Backing list shared with the history adapter; its size doubles as the offset for the next
     * page.
     */
    private List<UnicornSession> mHisSessions = new ArrayList<>();
    private UnicornSession mSession;
    private VisitorHisSessionAdapter mHisSessionAdapter;

    /**
     * Passes only the session id, so onCreate must find the session again in the session manager.
     */
    public static void start(Context context, UnicornSession unicornSession) {
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtra("session", unicornSession.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        long sessionId = getIntent().getLongExtra("session", 0);
        mSession = AppProfile.getSessionManager().getSession(sessionId);
        // A missing extra yields id 0. When no session is found the screen closes before any view
        // setup, since every later step dereferences mSession.
        if (mSession == null) {
            NimLog.i("MoreA", "argument sessionId: " + sessionId + " not exists");
            finish();
            return;
        }


        mProgress = new ProgressDialog(this);

        ptrLayout.setOnRefreshListener(this);
        // Only pulling up is enabled, which drives onLoadMore; onRefresh is left empty.
        ptrScrollView.setEnablePullToRefresh(false);
        ptrScrollView.setEnablePullToLoadMore(true);

        llRemark.setOnClickListener(this);


        initVisitorInfo();
        initHisSession();
        getHisSession();
    }

    /**
     * Each row is a label and value array; the page row carries a third element, the URL.
     */
    private void initVisitorInfo() {
        List<String[]> visitorInfos = new ArrayList<>();
        visitorInfos.add(new String[]{"姓名", mSession.getVisitor().getRealName()});
        visitorInfos.add(new String[]{"手机", mSession.getVisitor().getMobile()});
        visitorInfos.add(new String[]{"邮箱", mSession.getVisitor().getEmail()});

        // The address is split on commas and its second and third parts form the region, e.g.
        // "a,b,c" gives "b c". With fewer than three parts the region is blank.
        String[] ipAddress = mSession.getReferrer().getAddress().split(",");
        if (ipAddress.length >= 3) {
            visitorInfos.add(new String[]{"地区", ipAddress[1] + " " + ipAddress[2]});
        } else {
            visitorInfos.add(new String[]{"地区", ""});
        }

        SessionFromType sessionFromType = mSession.getFromType();
        // For NIM the platform decides the text. Any other source type adds no terminal row, and
        // neither does a NIM platform other than android, ios or web.
        if (sessionFromType == SessionFromType.WEIXIN) {
            visitorInfos.add(new String[]{"终端", "微信"});
        } else if (sessionFromType == SessionFromType.NIM) {
            if (mSession.getReferrer().getPlatform().equalsIgnoreCase("android") ||
                    mSession.getReferrer().getPlatform().equalsIgnoreCase("ios")) {
                visitorInfos.add(new String[]{"终端", mSession.getReferrer().getPlatform() + " " + mSession.getReferrer().getUserAgent()});
            } else if (mSession.getReferrer().getPlatform().equalsIgnoreCase("web")) {
                // Web visitors get the user-agent string parsed into operating system and browser,
                // formatted as "OS (Browser version)", or as "OS (Browser)" when no version is
                // found.
                UserAgent userAgent = UserAgent.parseUserAgentString(mSession.getReferrer().getUserAgent());
                StringBuilder userAgentStr = new StringBuilder();
                userAgentStr.append(userAgent.getOperatingSystem().getName()).append(" (")
                        .append(userAgent.getBrowser().getName());
                if (userAgent.getBrowserVersion() != null && !TextUtils.isEmpty(userAgent.getBrowserVersion().getVersion())) {
                    userAgentStr.append(" ").append(userAgent.getBrowserVersion().getVersion()).append(")");
                } else {
                    userAgentStr.append(")");
                }
                visitorInfos.add(new String[]{"终端", userAgentStr.toString()});
            }
        }

        visitorInfos.add(new String[]{"页面", mSession.getReferrer().getTitle(), mSession.getReferrer().getUrl()});

        VisitorInfoAdapter visitorInfoAdapter = new VisitorInfoAdapter(this, visitorInfos);
        lvVisitorInfo.setAdapter(visitorInfoAdapter);

        // Falls back to a hint string when the session has no description.
        tvRemarkContent.setText(TextUtils.isEmpty(mSession.getDescription()) ? getString(R.string.hint_activity_more_tv_remark) : mSession.getDescription());
    }

    private void initHisSession() {
        mHisSessionAdapter = new VisitorHisSessionAdapter(this, mHisSessions);
        lvHisSession.setAdapter(mHisSessionAdapter);
        lvHisSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped past session with request code 8. That screen forwards edits
                // made further down, and onActivityResult applies them here.
                MessageHistoryActivity.startForResult(MoreActivity.this, mHisSessions.get(position), 8);
            }
        });
    }

    /**
     * Loads the first page, offset 0 and up to 50 sessions, showing the progress dialog until the
     * callback runs.
     */
    private void getHisSession() {
        mProgress.showProgress(true);
        mProgress.setMessage("正在加载");
        mProgress.show();
        UnicornHttpClient.getVisitorSessionList(mSession.getVisitor().getId(), 0, 50, new UnicornCallback<List<UnicornSession>>() {
            @Override
            public void onResult(int code, List<UnicornSession> data) {
                // The callback can arrive after the activity is destroyed, so it returns before
                // touching the dialog or the list.
                if (isDestroyedCompatible()) {
                    return;
                }

                mProgress.cancel();

                if (code == 200 && data != null) {
                    mHisSessions.addAll(data);
                    refreshList();
                } else {
                    // On failure the same dialog is reused without the spinner to show an error
                    // message. It is cancelled after 1000 ms through the inherited handler.
                    MoreActivity.this.mProgress.showProgress(false);
                    MoreActivity.this.mProgress.setMessage("历史备注记录获取失败");
                    MoreActivity.this.mProgress.show();
                    MoreActivity.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MoreActivity.this.mProgress.cancel();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void refreshList() {
        mHisSessionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_remark:
                RemarkActivity.startForResult(this, mSession, 8);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The next page starts at the count already loaded, e.g. 50 after the first full page.
        loadMoreSession(mHisSessions.size());
    }

    private void loadMoreSession(int start) {
        UnicornHttpClient.getVisitorSessionList(mSession.getVisitor().getId(), start, 50, new UnicornCallback<List<UnicornSession>>() {
            @Override
            public void onResult(int code, List<UnicornSession> data) {
                if (code == 200 && data != null) {
                    // An empty page passes 2 to the layout, a filled page 0, and any failure or
                    // null data 1; only a filled page changes the list.
                    if (data.size() == 0) {
                        ptrLayout.loadmoreFinish(2);
                    } else {
                        ptrLayout.loadmoreFinish(0);
                        mHisSessions.addAll(data);

                        refreshList();
                    }
                } else {
                    ptrLayout.loadmoreFinish(1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 8) {
                UnicornSession session = (UnicornSession) data.getSerializableExtra("session");
                // The remark text updates only when the returned session is the one this screen
                // shows; an edit to a past session only updates its row.
                if (session.getId() == mSession.getId()) {
                    mSession = session;
                    tvRemarkContent.setText(TextUtils.isEmpty(mSession.getDescription()) ? getString(R.string.hint_activity_more_tv_remark) : mSession.getDescription());
                }

                // Replaces the first list entry with the same id and refreshes; if none matches,
                // the list is left as it is.
                for (int i = 0; i < mHisSessions.size(); i++) {
                    if (mHisSessions.get(i).getId() == session.getId()) {
                        mHisSessions.set(i, session);
                        refreshList();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling a showing dialog before destruction keeps its window from outliving the
        // activity.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
        super.onDestroy();
    }

}

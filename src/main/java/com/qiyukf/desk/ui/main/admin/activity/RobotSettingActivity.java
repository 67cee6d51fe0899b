/*
 * Loads the robot list from the server and shows only enabled robots. onCreate binds the adapter
 * to the robots list, shows a loading dialog, and enqueues getRobotList for today's time range
 * with the stored token. The callback closes the dialog, then either refills robots and refreshes
 * the adapter or shows the empty or error placeholder.
 */
package com.qiyukf.desk.ui.main.admin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.listview.ScrollListView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.admin.RobotList;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.List;

import app.annotation.FieldTag;
import app.ui.dialog.LoadingDialog;
import app.chat.holder.RobotListViewHolder;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import app.session2.PrefsStore;
import util2.TimeUtil;

public class RobotSettingActivity extends BaseActivity {
    @FieldTag(R.id.listview_dialogs)
    private ScrollListView listView;
    @FieldTag(R.id.container_error)
    private FrameLayout errorLayout;
    @FieldTag(R.id.container_empty)
    private FrameLayout emptyLayout;

    private LoadingDialog loadingDialog;

    /**
     * The adapter holds this same list instance, so the list is changed in place and then
     * notifyDataSetChanged is called, never replaced.
     */
    private List<RobotList.RobotListData> robots;
    private BaseListAdapter<RobotList.RobotListData> adapter;

    /**
     * Cancels only a dialog that exists and is still showing, so calling it twice is harmless.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Hides the list and shows the given container; the other placeholder keeps its current
     * visibility.
     */
    private void showPlaceholder(FrameLayout container) {
        listView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_setting);

        robots = new ArrayList<>();
        adapter = new BaseListAdapter<>(this, robots,
                new ViewHolderFactory(RobotListViewHolder.class));
        listView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setProgressVisible(true);
        loadingDialog.setMessage("正在加载");
        loadingDialog.show();

        ActivityCallback<QiyukfApiBase<RobotList>> dialogCallback = new ActivityCallback<QiyukfApiBase<RobotList>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotList> response) {
                dismissLoading();
                // A null response or any code other than 200 shows the error placeholder. A 200
                // with a null or empty list shows the empty placeholder.
                if (response != null && response.getCode() == 200) {
                    if (response.getResult() != null && response.getResult().getList() != null &&
                            response.getResult().getList().size() > 0) {
                        // Clears before refilling so the list holds only this response's enabled
                        // robots.
                        robots.clear();
                        for (RobotList.RobotListData data : response.getResult().getList()) {
                            if (data.isEnable()) {
                                robots.add(data);
                            }
                        }
                        // If every returned robot is disabled, the list ends empty and the empty
                        // placeholder shows.
                        if (robots.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            showPlaceholder(emptyLayout);
                        }
                    } else {
                        showPlaceholder(emptyLayout);
                    }
                } else {
                    showPlaceholder(errorLayout);
                }
            }
        };
        // The window runs from the start to the end of today, passed along with the stored token.
        RPCApiFactory.create(QiyukfApi.class).getRobotList(0L, TimeUtil.startOfToday(),
                TimeUtil.endOfToday(), PrefsStore.getTokenValue()).enqueue(dialogCallback);
    }
}

/*
 * Lists the channel types whose welcome message can be set for one robot. It is launched through
 * start with a RobotListData extra and finishes if that is missing. Otherwise it titles the screen
 * with the robot's label. It then builds six RobotInfo entries, each with the robot's value, a
 * fixed type code and a display name, and shows them through a list adapter with
 * RobotInfoViewHolder.
 */
package com.qiyukf.desk.ui.main.admin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.listview.ScrollListView;
import com.qiyukf.rpcinterface.response.admin.RobotInfo;
import com.qiyukf.rpcinterface.response.admin.RobotList;

import java.util.ArrayList;
import java.util.List;

import app.annotation.FieldTag;
import app.chat.holder.RobotInfoViewHolder;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;

public class RobotSettingShowWelcomeActivity extends BaseActivity {

    @FieldTag(R.id.listview_dialogs)
    private ScrollListView listView;
    @FieldTag(R.id.txt_robot_title)
    private TextView titleView;

    /**
     * Filled once in onCreate and given to the adapter; it never changes after that.
     */
    private List<RobotInfo> items;
    private BaseListAdapter<RobotInfo> adapter;
    private RobotList.RobotListData robot;

    public static void start(Context context, RobotList.RobotListData data) {
        Intent intent = new Intent(context, RobotSettingShowWelcomeActivity.class);
        intent.putExtra("KEY_ROBOT_INFO", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the layout of RobotSettingActivity, which leaves the title view untouched.
        setContentView(R.layout.activity_robot_setting);
        robot = (RobotList.RobotListData) getIntent().getExtras().get("KEY_ROBOT_INFO");
        if (robot == null) {
            finish();
            return;
        }
        setTitle(robot.getLabel());
        items = new ArrayList<>();
        // Indices 0 to 4 are matched explicitly and 5 falls to the else branch, giving web, sdk,
        // wx, wxkf, baidu and weimob in that order. RobotSettingConfigWelcomeActivity also accepts
        // xiaohongshu, which this list does not offer.
        for (int i = 0; i < 6; ++i) {
            RobotInfo info = new RobotInfo();
            // Each entry carries the robot's value, which the config screen sends as the robot id.
            info.setValue(robot.getValue());
            if (i == 0) {
                info.setType("web");
                info.setTypeName("网页(web/h5/钉钉/飞书/企微网页)");
            } else if (i == 1) {
                info.setType("sdk");
                info.setTypeName("手机端");
            } else if (i == 2) {
                info.setType("wx");
                info.setTypeName("微信小程序SDK");
            } else if (i == 3) {
                info.setType("wxkf");
                info.setTypeName("微信客服");
            } else if (i == 4) {
                info.setType("baidu");
                info.setTypeName("百度营销");
            } else {
                info.setType("weimob");
                info.setTypeName("微盟");
            }
            items.add(info);
        }

        adapter = new BaseListAdapter<>(this, items, new ViewHolderFactory(RobotInfoViewHolder.class));
        listView.setAdapter(adapter);

        // The title view is made visible here; the shared layout's default visibility for it is
        // not set in code.
        titleView.setVisibility(View.VISIBLE);
    }
}

package com.qiyukf.desk.ui.main.admin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;

import java.text.DecimalFormat;

import app.metrics.StaffInfo;
import app.metrics.StaffRecord;
import util2.TimeUtil;

/**
 * Slide-up page with one agent's figures: an online-session agent ("kefuSessionDetail", StaffInfo)
 * or a call-centre agent ("kefuCallDetail", StaffRecord), as StaffStateFragment hands them over.
 */
public class StaffDetailFragment extends AdminSlideUpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_fragment_staff_detail, container, false);
        // AdminSlideUpFragment shows the page once its slide-up animation starts.
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        TextView name = view.findViewById(R.id.admin_staff_detail_name);
        TextView status = view.findViewById(R.id.admin_staff_detail_status);
        ImageView icon = view.findViewById(R.id.admin_staff_detail_icon);
        TextView rows = view.findViewById(R.id.admin_staff_detail_rows);
        view.findViewById(R.id.admin_staff_detail_back).setOnClickListener(v -> onBackPressed());

        Bundle args = getArguments();
        StaffInfo session = args == null ? null : (StaffInfo) args.getSerializable("kefuSessionDetail");
        StaffRecord call = args == null ? null : (StaffRecord) args.getSerializable("kefuCallDetail");
        if (session != null) {
            name.setText(session.getName());
            status.setText(session.getStatusStr(false));
            icon.setImageResource(session.getStatusIcon());
            rows.setText("所在分组：" + session.getGroupName()
                    + "\n当前会话数：" + session.getCurrentSession() + " / " + session.getMaxSession()
                    + "\n累计会话数：" + session.getAccuSession()
                    + "\n消息数：" + session.getMessages()
                    + "\n平均会话时长（秒）：" + session.getAvgSessionLength()
                    + "\n平均首次响应时长（秒）：" + session.getAvgFirstResponseLength()
                    + "\n平均响应时长（秒）：" + session.getAvgResponseLength()
                    + "\n参评率：" + session.getEvaluationRatio()
                    + "\n在线时长：" + TimeUtil.formatDurationMinutes(session.getOnlineDuration())
                    + "\n小休时长（秒）：" + session.getRestLength());
        } else if (call != null) {
            name.setText(call.getUserName());
            status.setText(call.getStatusStr());
            icon.setImageResource(call.getStatusIcon());
            rows.setText("所在分组：" + call.getGroupName()
                    + "\n呼入接听数：" + call.getAnsweredIn()
                    + "\n呼出数：" + call.getOutTotal()
                    + "\n满意度：" + new DecimalFormat("#.##%").format(call.getRelativeSatisfactionRatio())
                    + "\n在线时长：" + TimeUtil.formatDurationMinutes(call.getOnlineDuration()));
        }
    }
}

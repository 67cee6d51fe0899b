package com.qiyukf.desk.ui.worksheet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.model.ApiResponse;

import app.ui.dialog.DialogUtils;
import app.worksheet.FlowActionUtils;
import app.worksheet.WorkSheetApi;
import util2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow type 1 with the reject label. The node the sheet goes back to is picked in a "驳回至" row from
 * the sheet's reject nodes (/worksheet/api/sheet/rejectnode/list), as the sign and reassign screens
 * pick their targets; the picked node is the action's extra.
 */
public class WorkSheetRejectActivity extends WorkSheetFlowActivity {

    private final List<JSONObject> nodes = new ArrayList<>();
    private JSONObject node;
    private TextView nodeText;

    @Override
    protected int getFlowType() {
        return 1;
    }

    @Override
    protected String getActionName() {
        return "驳回";
    }

    @Override
    protected JSONObject getFlowExtra() {
        return node == null ? null : FlowActionUtils.buildRejectParams(new ArrayList<>(), node);
    }

    @Override
    protected String getBlockedMessage() {
        return node == null ? "请选择驳回节点" : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        addNodeRow();
        if (savedInstanceState != null) {
            node = JSON.parseObject(savedInstanceState.getString("reject_node"));
        }
        loadNodes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("reject_node", node == null ? null : node.toJSONString());
        super.onSaveInstanceState(outState);
    }

    private void addNodeRow() {
        LinearLayout parent = findViewById(R.id.worksheet_base_container);
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(ScreenUtil.dpToPx(16), 0, ScreenUtil.dpToPx(16), 0);
        row.setBackgroundColor(getResources().getColor(R.color.ysf_app_color_white));

        TextView label = new TextView(this);
        label.setText("驳回至");
        label.setTextColor(getResources().getColor(R.color.ysf_app_secondary));
        label.setTextSize(15);
        label.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(48)));

        nodeText = new TextView(this);
        nodeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        nodeText.setSingleLine(true);
        nodeText.setEllipsize(TextUtils.TruncateAt.END);
        nodeText.setTextColor(getResources().getColor(R.color.ysf_app_secondary));
        nodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ysf_app_arrow_right, 0);
        nodeText.setCompoundDrawablePadding(ScreenUtil.dpToPx(12));
        row.addView(nodeText, new LinearLayout.LayoutParams(0, ScreenUtil.dpToPx(48), 1));
        row.setOnClickListener(this::onNodeRowClick);

        int index = parent.indexOfChild(attachContainer);
        parent.addView(row, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(48)));
        View line = new View(this);
        line.setBackgroundColor(getResources().getColor(R.color.ysf_divider));
        parent.addView(line, index + 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(1)));
    }

    private void loadNodes() {
        nodeText.setText("加载中…");
        WorkSheetApi.getRejectNodeList(sheet, null, this::onNodesLoaded);
    }

    /** Nodes marked disable can't be picked (buildRejectParams refuses them); a restored pick stays if still offered. */
    private void onNodesLoaded(int code, ApiResponse response) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        nodes.clear();
        if (code != 200 || response == null || !(response.getData() instanceof JSONArray)) {
            nodeText.setText("加载失败，点击重试");
            return;
        }
        JSONObject kept = null;
        for (Object item : (JSONArray) response.getData()) {
            if (item instanceof JSONObject && !((JSONObject) item).getBooleanValue("disable")) {
                nodes.add((JSONObject) item);
                if (node != null && TextUtils.equals(node.getString("code"), ((JSONObject) item).getString("code"))) {
                    kept = (JSONObject) item;
                }
            }
        }
        node = kept;
        nodeText.setText(nodes.isEmpty() ? "暂无可驳回节点" : node == null ? "请选择" : node.getString("name"));
    }

    private void onNodeRowClick(View v) {
        if (submitting) {
            return;
        }
        if (nodes.isEmpty()) {
            loadNodes();
            return;
        }
        CharSequence[] names = new CharSequence[nodes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nodes.get(i).getString("name");
        }
        DialogUtils.showSingleChoiceDialog(this, "驳回至", names, nodes.indexOf(node), true, which -> {
            node = nodes.get(which);
            nodeText.setText(node.getString("name"));
        });
    }
}

/*
 * Shows the search fields as a bottom sheet list in a fixed order and highlights the field that is
 * currently chosen. newInstance stores the chosen field id and a robot flag as arguments, and
 * onCreate reads them back; the flag changes only the label of field 10. Tapping a row passes that
 * field's id and label to the listener, then closes the sheet, and so does the close button,
 * except that it reports nothing.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qiyukf.desk.R;

import java.util.Arrays;
import java.util.List;

/**
 * 搜索字段选择底部弹窗
 */
public class SearchFieldDialogFragment extends BottomSheetDialogFragment {

    // 当前选中的字段ID
    private int selectedField = 0;
    // 为 true 时字段 10 显示为机器人消息内容
    private boolean isRobot = false;
    /**
     * Can be null; a selection is then only dismissed and not reported.
     */
    private OnFieldSelectedListener listener;

    /**
     * 创建弹窗实例，传入当前选中字段和机器人来源标记
     */
    public static SearchFieldDialogFragment newInstance(int selectedField, boolean isRobot) {
        // 描述：创建底部弹窗实例并注入字段选项所需的参数。
        SearchFieldDialogFragment fragment = new SearchFieldDialogFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putInt("selected_field", selectedField);
        args.putBoolean("is_robot", isRobot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 描述：读取弹窗初始化参数并初始化当前选中项与来源状态。
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the defaults are field 0 and isRobot false.
            selectedField = getArguments().getInt("selected_field", 0);
            isRobot = getArguments().getBoolean("is_robot", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 描述：加载弹窗布局并返回当前视图对象。
        return inflater.inflate(R.layout.dialog_search_field_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 描述：初始化页面控件的显示内容，并按当前状态配置交互行为。
        super.onViewCreated(view, savedInstanceState);

        ImageView btnClose = view.findViewById(R.id.ivClose);
        // Closes the sheet without reporting a choice.
        btnClose.setOnClickListener(this::dismissDialog);

        ListView listView = view.findViewById(R.id.lvFields);
        List<int[]> items = getFieldOrder();
        FieldAdapter adapter = new FieldAdapter(items);
        listView.setAdapter(adapter);

        // The same items list is passed to the click handler, so the tapped position resolves to
        // the same field id the row shows.
        listView.setOnItemClickListener((parent, itemView, position, id) -> onFieldItemClick(items, parent, itemView, position, id));
    }

    /**
     * 获取搜索字段显示顺序
     */
    private List<int[]> getFieldOrder() {
        // Each entry is a one-element array whose [0] is a field id; the list position sets the
        // display order, e.g. position 3 holds field 10.
        return Arrays.asList(
                new int[]{0},
                new int[]{1},
                new int[]{9},
                new int[]{10},
                new int[]{2},
                new int[]{6},
                new int[]{7},
                new int[]{3},
                new int[]{8},
                new int[]{5}
        );
    }

    /**
     * 获取字段显示名称
     */
    private String getFieldName(int fieldId) {
        // Field 0, and any id without a case of its own, is labelled "全部".
        switch (fieldId) {
            case 1:
                return "会话内容";
            case 2:
                return "用户信息";
            case 3:
                return "会话备注";
            case 9:
                return "访客消息内容";
            case 10:
                return isRobot ? "机器人消息内容" : "客服消息内容";
            case 5:
                return "会话ID";
            case 6:
                return "用户ID";
            case 7:
                return "用户手机号";
            case 8:
                return "访客IP";
            default:
                return "全部";
        }
    }

    /**
     * 关闭当前弹窗。
     */
    private void dismissDialog(View v) {
        // 描述：处理当前点击事件，并根据控件含义执行对应页面操作。
        dismiss();
    }

    /**
     * 把字段点击事件回传给外层，并关闭当前底部弹窗
     */
    private void onFieldItemClick(List<int[]> items, AdapterView<?> parent, View convertView, int position, long id) {
        // 描述：处理当前点击事件，并根据控件含义执行对应页面操作。
        int fieldId = items.get(position)[0];
        // The reported label comes from getFieldName, so for field 10 it follows isRobot just as
        // the row text does.
        String fieldName = getFieldName(fieldId);
        if (listener != null) {
            listener.onFieldSelected(fieldId, fieldName);
        }
        dismiss();
    }

    private class FieldAdapter extends android.widget.ArrayAdapter<int[]> {
        FieldAdapter(List<int[]> items) {
            super(requireContext(), R.layout.item_search_field, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 描述：适配列表项的展示内容，并返回当前项最终呈现的视图。
            View view = convertView;
            // A recycled row is reused, and its text, color and check mark are all set again
            // below.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_field, parent, false);
            }

            int[] item = getItem(position);
            // A null item falls back to field 0.
            int fieldId = item != null ? item[0] : 0;
            boolean isSelected = fieldId == selectedField;

            TextView tvName = view.findViewById(R.id.tvFieldName);
            ImageView ivCheck = view.findViewById(R.id.ivCheck);

            tvName.setText(getFieldName(fieldId));
            // The selected field gets the highlight color and the check mark; every other row gets
            // the default color and no check mark.
            tvName.setTextColor(isSelected ?
                    requireContext().getResources().getColor(R.color.color4c83e9) :
                    requireContext().getResources().getColor(R.color.color303030));

            ivCheck.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            return view;
        }
    }

    /**
     * 外部写入字段选择监听器，用于接收用户最终选择的字段
     */
    public void setOnFieldSelectedListener(OnFieldSelectedListener listener) {
        // 描述：接收外部传入的监听器，用于向上层回传关键事件。
        this.listener = listener;
    }

    /**
     * 字段选择回调，页面侧通过它接收用户最终锁定的搜索字段
     */
    public interface OnFieldSelectedListener {
        void onFieldSelected(int fieldId, String fieldName);
    }
}

/*
 * Lets the user pick one action from a list of JSON action objects shown in a bottom sheet.
 * newInstance keeps the list in a field and also stores each object as JSON text in the arguments.
 * When the field is null, as after the system re-creates the fragment, onCreate parses that text
 * back into the list. Each row is labelled by FlowActionUtils.getButtonName, and onStart sizes the
 * sheet to half the screen and expands it. A tapped row dismisses the sheet and hands its object
 * to the target fragment if that fragment implements OnActionSelectedListener.
 */
package app.worksheet.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.worksheet.FlowActionUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qiyukf.rpccommonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工单操作选择底部弹窗
 */
public class WorkSheetActionDialog extends BottomSheetDialogFragment {

    private List<JSONObject> actions;

    public static WorkSheetActionDialog newInstance(List<JSONObject> actions) {
        WorkSheetActionDialog dialog = new WorkSheetActionDialog();
        dialog.actions = new ArrayList<>(actions);

        // The arguments Bundle survives fragment re-creation while the field does not, so each
        // action is also kept there as JSON text.
        ArrayList<String> actionJSONList = new ArrayList<>();
        for (JSONObject action : actions) {
            actionJSONList.add(action.toJSONString());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("work_sheet_actions", actionJSONList);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Text that parses to null is skipped, so the rebuilt list can be shorter than the saved
        // one.
        if (this.actions == null) {
            actions = new ArrayList<>();
            List<String> actionJSONList = getArguments() == null ? null : getArguments().getStringArrayList("work_sheet_actions");
            if (actionJSONList != null) {
                for (String actionJSON : actionJSONList) {
                    JSONObject action = JSON.parseObject(actionJSON);
                    if (action != null) {
                        this.actions.add(action);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ysf_screen_sheet_action_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (!(dialog instanceof BottomSheetDialog)) {
            return;
        }
        final View bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }

        // For a 1920 px tall screen this gives 960 px, used both as the sheet's height and as its
        // peek height; skipping the collapsed state and forcing the expanded one keeps the sheet
        // at that size.
        int height = getResources().getDisplayMetrics().heightPixels / 2;

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = height;
        bottomSheet.setLayoutParams(layoutParams);

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(height);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This view serves as the cancel control: it only dismisses, with no callback.
        view.findViewById(R.id.ysf_action_photo).setOnClickListener(this::onCancelClicked);

        ListView actionListView = view.findViewById(R.id.ysf_action_list);
        ActionAdapter adapter = new ActionAdapter();
        actionListView.setAdapter(adapter);
        actionListView.setOnItemClickListener(this::onActionItemClicked);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onActionItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Row positions equal list indexes because the adapter shows the list in order; without a
        // target fragment implementing the listener, the tap only closes the sheet.
        JSONObject action = actions.get(position);
        dismiss();

        Fragment fragment = getTargetFragment();
        if (fragment instanceof OnActionSelectedListener) {
            ((OnActionSelectedListener) fragment).onActionSelected(action);
        }
    }

    private class ActionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated layout; only its label is reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ysf_screen_sheet_action_list_item, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.ysf_name);
            textView.setText(FlowActionUtils.getButtonName(getItem(position)));

            return convertView;
        }
    }

    public interface OnActionSelectedListener {
        void onActionSelected(JSONObject action);
    }

}

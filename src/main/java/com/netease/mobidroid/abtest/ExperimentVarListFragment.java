/*
 * Shows DAConfig's current list of variable versions in a RecyclerView and handles two actions.
 * The close-connection label opens an exit confirmation dialog. Tapping a version row closes the
 * host activity and applies the chosen version through the tracker's VTrack. The list is set up in
 * onViewCreated after the layout is inflated, and updateData redraws it when the host activity
 * receives a version-change broadcast.
 */
package com.netease.mobidroid.abtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.Dialogs;
import com.netease.mobidroid.R;
import com.netease.mobidroid.visualization.VTrack;

import org.json.JSONObject;

public class ExperimentVarListFragment extends Fragment implements View.OnClickListener,
        VariableListItemAdapter.OnItemClicked {
    static final String TAG = "Da.ExperimentList";
    private VariableListItemAdapter mVariableListItemAdapter;
    private RecyclerView mRcvVersionList;


    private void exitConnection() {
        Dialogs.showExitConfirmDialog(getActivity());
    }

    public static ExperimentVarListFragment newInstance() {
        return new ExperimentVarListFragment();
    }

    private void setupExitAction(View exit) {
        exit.findViewById(R.id.da_tv_close_connection).setOnClickListener(this);
    }

    private void setupVersionListView(View root) {
        mRcvVersionList = (RecyclerView) root.findViewById(R.id.da_rcv_version_list);
        mRcvVersionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRcvVersionList.setHasFixedSize(true);
        DAConfig config = DAConfig.getInstance();
        // The adapter keeps the JSONArray obtained here, so later refreshes redraw this same array
        // rather than reading a new list from DAConfig.
        mVariableListItemAdapter = new VariableListItemAdapter(getActivity()
                , config.getCurrentVarVersionList(), ExperimentVarListFragment.this);
        mRcvVersionList.setAdapter(mVariableListItemAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.da_tv_close_connection) {
            exitConnection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.da_fragment_var_list, container, false);
    }

    @Override
    public void onItemClicked(JSONObject clicked) {
        VTrack vTrack = DATracker.getInstance().getVTrack();
        Activity activity = getActivity();
        // The screen is finished before the version is applied. A fragment with no activity
        // attached gets null here and skips the finish.
        if (activity != null) {
            activity.finish();
        }
        // Without a VTrack the selection is dropped, and the tap only closes the screen.
        if (vTrack != null) {
            vTrack.updateVarVersion(clicked);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupExitAction(view);
        setupVersionListView(view);
    }

    public void updateData() {
        // This requires onViewCreated to have run, because the adapter is created there.
        mVariableListItemAdapter.notifyDataSetChanged();
    }
}

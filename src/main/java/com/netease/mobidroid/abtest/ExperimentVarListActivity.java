/*
 * Hosts the variable version list fragment in a screen that can be started from outside any
 * activity, and closes it when its empty area is tapped. While the screen is resumed, it listens
 * on the local broadcast manager for two actions. The close action finishes the screen, and the
 * version-change action asks the fragment to redraw its list. On every resume it also finishes
 * itself when the tracker's VTrack is missing or invalid.
 */
package com.netease.mobidroid.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.R;
import com.netease.mobidroid.visualization.VTrack;

public class ExperimentVarListActivity extends AppCompatActivity {

    private static final String FRAG_TAG = "ExperimentVarListFragment";
    private CloseListener mCloseListener;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and NO_ANIMATION
     * suppresses the opening transition.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, ExperimentVarListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da_activity_experiment_var_list);
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        // CloseListener later finds this fragment by FRAG_TAG, so both places must use the same
        // tag.
        f.replace(R.id.da_var_list_container, ExperimentVarListFragment.newInstance(), FRAG_TAG);
        f.commit();
        mCloseListener = new CloseListener();
        View emptyView = findViewById(R.id.da_v_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // disable default animation for activity
        overridePendingTransition(0, 0);
        // Unregistering here pairs with the registration in onResume, so broadcasts are handled
        // only while the screen is in the foreground and the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These action names are literal strings. A sender must use the same text, though
        // onReceive ignores case when comparing.
        IntentFilter closeFilter = new IntentFilter("com.netease.mobidroid.Constants.DA_CLOSE_ACTION");
        closeFilter.addAction("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseListener, closeFilter);

        VTrack vTrack = DATracker.getInstance().getVTrack();
        // Finishing here also covers a return to the screen after the visual tracking session has
        // ended.
        if (vTrack == null || !vTrack.isValid()) {
            finish();
        }
    }

    private class CloseListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are checked separately, and a given intent matches at most one of them.
            if ("com.netease.mobidroid.Constants.DA_CLOSE_ACTION".equalsIgnoreCase(intent.getAction())) {
                finish();
            }

            if ("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED".equalsIgnoreCase(intent.getAction())) {
                ExperimentVarListFragment fragment = (ExperimentVarListFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG);
                if (fragment != null) {
                    fragment.updateData();
                }
            }

        }
    }
}

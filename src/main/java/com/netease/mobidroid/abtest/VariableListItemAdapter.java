/*
 * Binds each JSON object in a version array to a list row that shows its name, variable and
 * variable value. The row whose name matches the version DAConfig reports as selected is
 * highlighted. Tapping a row passes that row's JSON object to the OnItemClicked listener. The
 * selection is read from DAConfig on every bind, so notifyDataSetChanged after a version change
 * moves the highlight.
 */
package com.netease.mobidroid.abtest;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.R;
import com.netease.mobidroid.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
class VariableListItemAdapter extends RecyclerView.Adapter<VariableListItemAdapter.VariableItemViewHolder> {

    final JSONArray mDataSet;
    final Context mContext;
    final OnItemClicked mOnItemClicked;

    VariableListItemAdapter(Context context, JSONArray dataSet, final OnItemClicked onItemClicked) {
        mDataSet = dataSet;
        mContext = context;
        mOnItemClicked = onItemClicked;
    }

    @Override
    public int getItemCount() {
        // The row count follows the array's current length, so entries added to the same array
        // appear after a notify.
        return mDataSet.length();
    }

    @Override
    public void onBindViewHolder(VariableItemViewHolder holder, int position) {
        try {
            DAConfig config = DAConfig.getInstance();
            JSONObject selectedVersion = config.getCurrentSelectedVersion();
            JSONObject curVersion = mDataSet.getJSONObject(position);
            // Names are compared ignoring case. optString turns a missing name into an empty
            // string, so two unnamed versions count as a match.
            holder.bind(curVersion, curVersion.optString("name").equalsIgnoreCase(selectedVersion.optString("name")), mOnItemClicked);
        } catch (JSONException e) {
            LogUtil.w("Da.ExperimentList", "onBindViewHolder", e);
        }

    }

    @Override
    public VariableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        View itemView = inflater.inflate(R.layout.da_version_list_item, parent, false);

        return new VariableItemViewHolder(itemView);
    }

    interface OnItemClicked {
        void onItemClicked(JSONObject clicked);
    }

    static class VariableItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView origin;
        TextView varValue;
        private JSONObject mData;
        private OnItemClicked mOnItemClicked;

        VariableItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.da_tv_version_var);
            origin = (TextView) itemView.findViewById(R.id.da_tv_version_var_name);
            varValue = (TextView) itemView.findViewById(R.id.da_tv_version_var_value);
            itemView.setOnClickListener(VariableItemViewHolder.this);
        }

        /**
         * Rows are recycled, so the non-current branch must clear a highlight left from an earlier
         * binding.
         */
        private void updateBg(boolean current) {
            if (current) {
                itemView.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
            } else {
                itemView.setBackground(null);
            }
        }

        /**
         * Data and listener are stored on each bind, so a click reports the row currently shown
         * rather than an earlier one.
         */
        void bind(JSONObject version, boolean current, OnItemClicked onItemClicked) {
            mOnItemClicked = onItemClicked;
            mData = version;
            title.setText(version.optString("name"));
            origin.setText(String.format("变量：%s", version.optString("variable")));
            varValue.setText(String.format("变量值：%s", version.optString("varValue")));
            updateBg(current);
        }

        @Override
        public void onClick(View v) {
            // A holder clicked before its first bind has no listener and ignores the click.
            if (mOnItemClicked != null) {
                mOnItemClicked.onItemClicked(mData);
            }
        }
    }
}

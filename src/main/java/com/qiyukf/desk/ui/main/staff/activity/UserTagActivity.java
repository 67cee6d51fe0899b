/*
 * Shows a read-only list of user tags, each drawn as a label whose background is the tag's color
 * and wrapped across lines by a flow layout. Callers pass the tags as a Serializable extra, using
 * start from an activity or startFromFragment from a fragment. onCreate copies them into the
 * activity's list and hands that same list to the adapter.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DrawableUtil;
import app.ui.decoration.SpacingItemDecoration;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.recyclerView.layoutmanager.FlowLayoutManager;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserTagActivity extends BaseActivity {

    private TagAdapter tagAdapter;

    private List<UserTagsBean> tags = new ArrayList<>();

    private Handler handler = new Handler();

    /**
     * Converts density-independent pixels to pixels for this screen, truncating any fraction; for
     * example, 10dp at density 2.0 gives 20 pixels.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public static void start(Activity activity, List<UserTagsBean> tags) {
        Bundle bundle = new Bundle();
        // The cast requires the list to be Serializable, such as an ArrayList, or it throws
        // ClassCastException. The key must match the one onCreate reads.
        bundle.putSerializable("EXTRA_TAG_LIST", (Serializable) tags);
        Intent intent = new Intent(activity, UserTagActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment, List<UserTagsBean> tags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TAG_LIST", (Serializable) tags);
        // Uses the same extra as start, but the intent is built from the fragment's context and
        // launched by the fragment.
        Intent intent = new Intent(fragment.getContext(), UserTagActivity.class);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tag);
        RecyclerView recyclerView = findViewById(R.id.id_user_tag_rv);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        // The 10dp gap between tags is converted to pixels before being given to the decoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(dpToPx(10)));
        recyclerView.setLayoutManager(layoutManager);
        // Copying into the existing list means the tags field and the adapter's items are one
        // shared list.
        tags.addAll((List<UserTagsBean>) getIntent().getSerializableExtra("EXTRA_TAG_LIST"));
        tagAdapter = new TagAdapter(tags);
        recyclerView.setAdapter(tagAdapter);
    }

    class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserTagsBean> items;

        public TagAdapter(List<UserTagsBean> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates TagViewHolder.
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            TextView label = tagViewHolder.label;
            UserTagsBean bean = items.get(position);
            // Each bind sets both background and text, so a recycled holder never keeps a previous
            // tag's look.
            label.setBackground(DrawableUtil.fromColor(bean.getColor()));
            label.setText(bean.getName());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(UserTagActivity.this, R.layout.item_user_tag, null);
            return new TagViewHolder(view);
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            private TextView label;

            public TagViewHolder(View itemView) {
                super(itemView);
                this.label = itemView.findViewById(R.id.id_user_tag_label);
            }
        }
    }
}

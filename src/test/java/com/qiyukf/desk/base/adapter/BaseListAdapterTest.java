package com.qiyukf.desk.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.binding.RefreshListBinding;
import app.ui.holder.TextItemHolder;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    private RefreshListBinding showList(Activity activity, List<Object> items, ViewHolderProvider factory) {
        RefreshListBinding binding = RefreshListBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(binding.getRoot());
        binding.listView.setEmptyView(binding.emptyLayout);
        binding.listView.setAdapter(new BaseListAdapter<>(activity, items, factory));
        layout(binding.getRoot());
        return binding;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsEmptyStateThenRowsOfItsItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> items = new ArrayList<>();
        RefreshListBinding binding = showList(activity, items, new ViewHolderFactory(TextItemHolder.class));

        assertEquals(View.VISIBLE, binding.emptyLayout.getVisibility());
        assertEquals(View.GONE, binding.listView.getVisibility());

        items.addAll(Arrays.asList("客服组", "售后组"));
        ((BaseListAdapter<?>) binding.listView.getAdapter()).notifyDataSetChanged();
        layout(binding.getRoot());

        assertEquals(View.GONE, binding.emptyLayout.getVisibility());
        assertEquals(2, binding.listView.getChildCount());
        TextView second = binding.listView.getChildAt(1).findViewById(R.id.title);
        assertEquals("售后组", second.getText().toString());
    }

    @Test
    public void rowsOfOneHolderClassShareAViewTypeAndDisabledRowsAreNotClickable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> items = new ArrayList<>(Arrays.asList("标题", "成员", "成员二"));
        BaseListAdapter<Object> adapter = new BaseListAdapter<>(activity, items, new ViewHolderProvider() {
            @Override
            public Class<? extends BaseViewHolder> getViewHolderClass(int position) {
                return TextItemHolder.class;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
        });

        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertEquals(2, adapter.getViewTypeCount());
    }
}

package com.qiyukf.desk.ui.chat.module.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.actions.ChatAction;

import java.util.ArrayList;
import java.util.List;

import app.color.ColorResolver;
import util2.ScreenUtil;

/**
 * The pages of the chat's action panel: eight actions a page in a 4-column grid, each an icon
 * above its title; a tap runs the action.
 */
public class ActionsPagerAdapter extends PagerAdapter {

    private static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    private final List<ChatAction> actions = new ArrayList<>();

    /** pager is the ViewPager this adapter is set on. */
    public ActionsPagerAdapter(ViewPager pager) {
    }

    public void setData(List<ChatAction> data) {
        actions.clear();
        if (data != null) {
            actions.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (actions.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int from = position * PAGE_SIZE;
        List<ChatAction> page = actions.subList(from, Math.min(actions.size(), from + PAGE_SIZE));
        GridView grid = new GridView(container.getContext());
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalSpacing(ScreenUtil.dpToPx(12));
        grid.setAdapter(new PageAdapter(page));
        grid.setOnItemClickListener((parent, view, index, id) -> page.get(index).onClick());
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private static final class PageAdapter extends BaseAdapter {
        private final List<ChatAction> page;

        PageAdapter(List<ChatAction> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return page.size();
        }

        @Override
        public Object getItem(int position) {
            return page.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ChatAction action = page.get(position);
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(context);
            icon.setImageResource(action.getIconResId());
            int size = ScreenUtil.dpToPx(48);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(context);
            title.setText(action.getTitleId());
            title.setTextColor(ColorResolver.getColor(context, R.color.color_333333));
            title.setGravity(Gravity.CENTER);
            item.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return item;
        }
    }
}

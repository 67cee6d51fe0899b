/*
 * Shows one quick-entry item as an icon over a text label. The icon is picked by a key string from
 * a fixed table of bundled drawables and tinted with the current theme's main color. The
 * constructor inflates the layout and fills the table, so setImage can be called any time after
 * construction.
 */
package com.qiyukf.unicorn.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.theme.ThemeManager;

import java.util.HashMap;

public class BotVerticalActionItemView extends FrameLayout {


    private final Context mContext;

    /**
     * Twenty fixed key-to-drawable entries, filled once in the constructor and only read
     * afterwards. Keys passed to setImage must match exactly, case included.
     */
    private final HashMap<String, Integer> mMap = new HashMap<>();
    private TextView mTextView;
    private ImageView mImageView;


    public BotVerticalActionItemView(Context context) {
        this(context, null);
    }

    public BotVerticalActionItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
        //图标名称到本地图片资源的映射
        mMap.put("icon-fanghu", R.drawable.ysf_ic_robot_quick_entry_fence);
        mMap.put("icon-xiaoxi", R.drawable.ysf_ic_robot_quick_entry_message);
        mMap.put("icon-qiehuan1", R.drawable.ysf_ic_robot_quick_entry_exange);
        mMap.put("icon-tongzhi", R.drawable.ysf_ic_robot_quick_entry_infrom);
        mMap.put("icon-tuihuo", R.drawable.ysf_ic_robot_quick_entry_return);
        mMap.put("icon-dingwei", R.drawable.ysf_ic_robot_quick_entry_location);
        mMap.put("icon-gongju", R.drawable.ysf_ic_robot_quick_entry_tool);
        mMap.put("icon-tuijian", R.drawable.ysf_ic_robot_quick_entry_recommend);
        mMap.put("icon-liwu", R.drawable.ysf_ic_robot_quick_entry_gift);
        mMap.put("icon-neirongzhongxin", R.drawable.ysf_ic_robot_quick_entry_content);
        mMap.put("icon-shijian", R.drawable.ysf_ic_robot_quick_entry_time);
        mMap.put("icon-sousuo", R.drawable.ysf_ic_robot_quick_entry_search);
        mMap.put("icon-jiagebaohu", R.drawable.ysf_ic_robot_quick_entry_price);
        mMap.put("icon-fapiao", R.drawable.ysf_ic_robot_quick_entry_bill);
        mMap.put("icon-cengji", R.drawable.ysf_ic_robot_quick_entry_tier);
        mMap.put("icon-huo", R.drawable.ysf_ic_robot_quick_entry_fire);
        mMap.put("icon-shezhi", R.drawable.ysf_ic_robot_quick_entry_setting);
        mMap.put("icon-huiyuan", R.drawable.ysf_ic_robot_quick_entry_member);
        mMap.put("icon-renwuxinxi", R.drawable.ysf_ic_robot_quick_entry_figure);
        mMap.put("icon-yue", R.drawable.ysf_ic_robot_quick_entry_balance);

    }

    private void initView() {
        // Inflating with this as the parent attaches the children directly, so both views are
        // found on the returned view, which is this frame.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.ysf_message_vertical_quick_entry_item, this);
        mImageView = view.findViewById(R.id.ysf_quick_entry_iv);
        mTextView = view.findViewById(R.id.ysf_quick_entry_tv);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setImage(final String imageStr) {
        // A key missing from the table, or null, falls back to the inform drawable instead of
        // keeping the previous image.
        mImageView.setImageResource(mMap.get(imageStr) != null ? mMap.get(imageStr) : R.drawable.ysf_ic_robot_quick_entry_infrom);
        // The tint is applied again on every call, so a theme change shows after the next
        // setImage. Color.parseColor throws IllegalArgumentException if the main color string is
        // not a valid color.
        mImageView.setColorFilter(Color.parseColor(ThemeManager.getInstance().getCurrentTheme().getMainColor()));
    }




}

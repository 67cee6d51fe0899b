/*
 * Activity base whose title bar is always black, with a white back icon and white title text,
 * whatever the UI customization says.
 */
package com.qiyukf.uikit.common.activity;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.unicorn.R;

public abstract class BlackFragmentActivity extends BaseFragmentActivity {

    /**
     * Replaces the parent styling entirely. It is only reached from setupTitleBar, so titleBar is
     * already inflated.
     */
    @Override
    protected void configTitleBarUI() {
        titleBar.setBackgroundResource(R.drawable.ysf_title_bar_bg_black);
        ImageView backIcon = findViewById(R.id.ysf_title_bar_back_view);
        TextView titleText = findViewById(R.id.ysf_title_bar_title);
        backIcon.setImageResource(R.drawable.ysf_title_bar_back_icon_white);
        titleText.setTextColor(Color.WHITE);
    }
}

/*
 * Fades each page by its offset from the centre: alpha is 1 at position 0, falls linearly to 0 at
 * -1 and at 1, and stays 0 beyond; a page at 0.25 or -0.25 gets 0.75.
 */
package com.qiyukf.desk.ui.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * {@link ViewPager.PageTransformer} implementation for cross-fade animation.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1.0F) {
            view.setAlpha(0.0F);
        } else if (position < 0.0F) {
            view.setAlpha(position + 1.0F);
        } else if (position < 1.0F) {
            view.setAlpha(1.0F - position);
        } else {
            view.setAlpha(0.0F);
        }
    }

}

package com.qiyukf.desk.ui.main.admin.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qiyukf.desk.ui.main.admin.SlideUpFragment;

/**
 * FragmentAnimator for the older slide-up pages (SlideUpFragment over a SlideUpHost).
 */
public class SlideUpHelper {

    public static void slideUp(FragmentManager fragmentManager, SlideUpFragment fragment, ViewGroup container, SlideUpHost host) {
        container.setVisibility(View.VISIBLE);
        fragment.setSlideUpContainer(host);
        fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
    }

    public static boolean isSlideUpShowing(Fragment fragment, ViewGroup container) {
        return FragmentAnimator.isAnimationIdle(fragment, container);
    }

    public static void slideDown(FragmentManager fragmentManager, Fragment fragment, ViewGroup container) {
        FragmentAnimator.detachWithAnimation(fragmentManager, fragment, container);
    }
}

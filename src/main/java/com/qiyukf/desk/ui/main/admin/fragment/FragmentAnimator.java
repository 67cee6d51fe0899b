/*
 * Adds admin sub-fragments into a container and removes them after a slide-down animation.
 * attachSubFragment shows the container, gives the sub-fragment the SlideListener and commits an
 * add into the container's id. detachWithAnimation plays the slide-down on the sub-fragment's view
 * and, only when it ends, hides the container and commits the removal. isAnimationIdle reports
 * whether a fragment's view has no running animation, and answers false for a null fragment.
 * Commit exceptions are logged, not thrown.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;

import com.qiyukf.logmodule.Logger;

public class FragmentAnimator {

    /**
     * 是否空闲，无动画
     */
    public static boolean isAnimationIdle(Fragment fragment, ViewGroup container) {
        if (fragment == null) {
            return false;
        }

        // An idle view is one with no animation attached, or one whose animation has finished.
        Animation animation = fragment.getView().getAnimation();

        return animation == null || animation.hasEnded();
    }

    /**
     * add fragment
     */
    public static void attachSubFragment(FragmentManager fragmentManager, AdminSlideUpFragment subFragment, ViewGroup container,
                                          SlideListener slideListener) {
        // The container becomes visible before the add and stays visible until detachWithAnimation
        // sets it back to GONE.
        container.setVisibility(View.VISIBLE);
        subFragment.setSlideUpContainer(slideListener);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(container.getId(), subFragment);

        // A failed commit, such as one made after the activity state is saved, is only logged, and
        // the fragment is then not added.
        try {
            fragmentTransaction.commit();
        } catch (Exception e) {
            Logger.error("add his sub fragment exception: " + e);
        }
    }

    /**
     * slide the sub fragment out, then hide its container
     */
    public static void detachWithAnimation(FragmentManager fragmentManager, Fragment subFragment, ViewGroup container) {
        // The interpolator set here replaces any interpolator the animation resource defines, so
        // the slide-down slows as it finishes.
        Animation animation = AnimationUtils.loadAnimation(container.getContext(), R.anim.admin_slide_down);
        animation.setInterpolator(new DecelerateInterpolator());

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding and removal wait for the end callback so the slide-down plays in full
                // before the view goes away.
                container.setVisibility(View.GONE);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(subFragment);

                try {
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    Logger.error("add fragment " + subFragment.getClass().getSimpleName() + "  exception: " + e);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // The animation runs on the fragment's own view, so that view must already exist when this
        // is called.
        subFragment.getView().startAnimation(animation);
    }
}

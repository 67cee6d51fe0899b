/*
 * Gives a fragment a slide-up entrance and sends the back key to a container callback. Once the
 * activity is created, a posted runnable makes the root view visible, gives it focus so key events
 * reach it, and plays the slide-up animation. Drawing cache stays off until the animation ends. A
 * back key release calls slideDown on the container passed to setSlideUpContainer. If no container
 * is set, back does nothing here.
 */
package com.qiyukf.desk.ui.main.admin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseFragment;
import com.qiyukf.desk.ui.main.admin.fragment.SlideListener;

/** 从底部滑入的管理页面基类 */
public abstract class AdminSlideUpFragment extends BaseFragment {
    /**
     * Receives slideDown on back; stays null until setSlideUpContainer is called, and
     * onBackPressed checks for that.
     */
    private SlideListener slideUpContainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs through the inherited handler instead of inline, so getView() is read when the
        // runnable executes, after onActivityCreated returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getView().setVisibility(View.VISIBLE);
                //动画期间关闭绘制缓存
                getView().setDrawingCacheEnabled(false);
                // The view must be focusable and focused in touch mode, or the OnKeyListener below
                // never gets key events.
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the ACTION_UP of the back key acts, so one press calls
                        // onBackPressed once, not once for down and once for up.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                        }
                        // Returns true for every key and action, so this view consumes all key
                        // events it receives, not just back.
                        return true;
                    }
                });
                Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.activity_slide_up_enter);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //动画结束后开启绘制缓存
                        getView().setDrawingCacheEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                getView().startAnimation(anim);
            }
        });
    }

    /**
     * Subclasses may override this to add their own handling before or instead of sliding down.
     */
    protected void onBackPressed() {
        if (slideUpContainer != null) {
            slideUpContainer.slideDown();
        }
    }

    public void setSlideUpContainer(SlideListener slideUpContainer) {
        this.slideUpContainer = slideUpContainer;
    }

}

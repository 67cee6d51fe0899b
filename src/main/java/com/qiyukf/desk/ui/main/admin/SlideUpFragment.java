/*
 * Base for pages that slide up over a host. Once the activity is created, it posts work that shows
 * the view, focuses it so it receives key events, and plays the slide_up_in animation. A back key
 * goes through onBackPressed to the SlideUpHost given by setSlideUpContainer, which closes the
 * page with slideDown.
 */
package com.qiyukf.desk.ui.main.admin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseFragment;
import com.qiyukf.desk.ui.main.admin.fragment.SlideUpHost;

public abstract class SlideUpFragment extends BaseFragment {

    private SlideUpHost slideUpContainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted rather than run inline, so it happens after onActivityCreated returns; subclasses
        // inflate their view as INVISIBLE and rely on this step to show it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getView().setVisibility(View.VISIBLE);
                getView().setDrawingCacheEnabled(false);
                // Focus in touch mode lets the view's OnKeyListener receive the back key.
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                onBackPressed();
                                return true;
                            }
                        }
                        // Every key event is reported as handled, but only an ACTION_UP of
                        // KEYCODE_BACK triggers anything.
                        return true;
                    }
                });
                Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The drawing cache stays off while the animation runs and is turned back on
                    // when it ends.
                    public void onAnimationEnd(Animation animation) {
                        getView().setDrawingCacheEnabled(true);
                    }
                });
                getView().startAnimation(mAnimation);
            }
        });
    }

    /**
     * 侧滑页返回按钮或者系统返回时调用
     */
    protected void onBackPressed() {
        // With no host set, back does nothing.
        if (slideUpContainer != null) {
            slideUpContainer.slideDown();
        }
    }

    public void setSlideUpContainer(SlideUpHost slideUpContainer) {
        this.slideUpContainer = slideUpContainer;
    }
}

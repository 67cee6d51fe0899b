/*
 * Shows one quick-entry item with an icon loaded from a URL, a title and a highlight marker, and
 * can slide it in from the right while fading it in each time it becomes visible. setDoAnim(true)
 * builds the animator. After that, onVisibilityChanged runs startAnim when the view turns visible
 * and endAnim otherwise. The animation changes only this view's own alpha and horizontal
 * translation.
 */
package com.qiyukf.unicorn.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.util.ScreenUtils;

public class BotActionItemView extends LinearLayout {
    ImageView highLightView;
    ImageView icon;
    TextView text;
    private ValueAnimator animator;
    private Long duration;
    private Boolean isDoAnim;
    private Context context;
    private float startAlpha;
    private Long startDelay;
    private float startXtranslation;
    private View rootView;

    public BotActionItemView(Context context) {
        this(context, null);
    }

    /**
     * Defaults: start at 10% opacity and 350dp to the right, run for one second after a 100 ms
     * delay, with animation off.
     */
    public BotActionItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        startAlpha = 0.1F;
        startXtranslation = ScreenUtils.dp2px(350F);
        duration = Long.valueOf(1000L);
        startDelay = Long.valueOf(100L);
        isDoAnim = Boolean.valueOf(false);
        this.context = context;
        initView();
    }

    private void createAnim() {
        // ValueAnimator and the view alpha and translation properties exist only from API level
        // 11, so on older systems no animator is built and the item simply appears.
        if (Build.VERSION.SDK_INT >= 11) {
            animator = ValueAnimator.ofFloat(new float[]{
                    0.0F, 1.0F
            });
            animator.setDuration(duration.longValue());
            animator.setStartDelay(startDelay.longValue());
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setTarget(this);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueanimator) {
                    // Example: at f = 0.5 the alpha is 0.1 + 0.9 × 0.5 = 0.55 and the offset is
                    // half of 350dp. At f = 1 the item is fully opaque and back at offset 0.
                    float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
                    setAlpha(startAlpha + (1.0F - startAlpha) * f);
                    setTranslationX(startXtranslation - startXtranslation * f);
                }
            });
        }
    }

    private void endAnim() {
        if (Build.VERSION.SDK_INT >= 11)
            animator.end();
    }

    private void initView() {
        // Inflating with this as the parent attaches the layout's children to this view and
        // returns this view, so rootView and the getRootView override give the item itself, not
        // the window's root.
        rootView = LayoutInflater.from(context).inflate(R.layout.ysf_message_quick_entry_item, this);
        text = rootView.findViewById(R.id.ysf_quick_entry_text);
        icon = rootView.findViewById(R.id.ysf_quick_entry_icon);
        highLightView = rootView.findViewById(R.id.ysf_iv_high_light_view);
    }

    private void startAnim() {
        if (Build.VERSION.SDK_INT >= 11) {
            // Setting the start values before start() keeps the item faded and off to the right
            // during the start delay, instead of showing it at its final place.
            setAlpha(startAlpha);
            setTranslationX(startXtranslation);
            setStartDelay(startDelay.longValue());
            animator.start();
        }
    }

    public ImageView getHighLightView() {
        return highLightView;
    }

    public ImageView getImageView() {
        return icon;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public TextView getTextView() {
        return text;
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // Visibility 0 is View.VISIBLE. Invisible or gone ends the animation, which jumps it to
        // its final, fully shown state.
        if (isDoAnim.booleanValue())
            if (visibility == 0) {
                startAnim();
            } else {
                endAnim();
            }
    }

    public void setData(String iconUrl, String title, boolean isHighLight) {
        // An empty or null URL leaves the icon's visibility as it was and does not clear an image
        // set by an earlier call.
        if (!TextUtils.isEmpty(iconUrl)) {
            icon.setVisibility(View.VISIBLE);
            ImageLoaderKit.displayImage(iconUrl, icon);
        }
        if (isHighLight) {
            highLightView.setVisibility(VISIBLE);
        } else {
            highLightView.setVisibility(GONE);
        }
        text.setText(title);
    }

    public void setDoAnim(Boolean isDoAnim) {
        this.isDoAnim = isDoAnim;
        if (isDoAnim.booleanValue())
            createAnim();
    }

    /**
     * Only stores the delay. createAnim is what copies it into the animator, so it must be set
     * before setDoAnim(true) to change the animation's delay.
     */
    public void setStartDelay(Long startDelay) {
        this.startDelay = startDelay;
    }

    public void setTextSize(float size) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

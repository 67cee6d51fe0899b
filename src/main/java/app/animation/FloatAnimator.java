package app.animation;

import android.animation.ValueAnimator;

/**
 * Animates a float from one value to another (0 to 1 by default) and reports each frame.
 */
public class FloatAnimator {

    public interface UpdateListener {
        void onUpdate(FloatAnimator animator, float value);
    }

    private final ValueAnimator animator;

    public FloatAnimator() {
        this(0f, 1f);
    }

    public FloatAnimator(float from, float to) {
        animator = ValueAnimator.ofFloat(from, to);
    }

    public FloatAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public FloatAnimator addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onUpdate(FloatAnimator.this, (Float) animation.getAnimatedValue());
            }
        });
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    public void end() {
        animator.end();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }
}

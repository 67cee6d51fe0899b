package drawable;

import android.graphics.drawable.Drawable;

import resource.Resource;

public abstract class DrawableWrapper<T extends Drawable> implements Resource<T> {
    protected final T drawable;

    /**
     * A null drawable throws here, so the field is never null once the wrapper exists.
     */
    public DrawableWrapper(T drawable2) {
        if (drawable2 != null) {
            this.drawable = drawable2;
            return;
        }
        throw new NullPointerException("Drawable must not be null!");
    }

    // Every call hands out a new drawable built from the shared constant state.
    @Override
    public final T get() {
        return (T) this.drawable.getConstantState().newDrawable();
    }
}

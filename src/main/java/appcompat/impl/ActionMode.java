/*
 * Abstract base for an action mode: subclasses supply the menu, title, subtitle and custom view,
 * while this class stores only a tag and the title-optional flag. Clients react through
 * ActionModeCallback, whose methods an implementation calls as the mode is created, prepared,
 * clicked and destroyed.
 */
package appcompat.impl;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionMode {
    /**
     * Opaque value for the caller; this class only stores it and hands it back.
     */
    private Object tag;
    private boolean titleOptional;

    public interface ActionModeCallback {
        boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem);

        boolean onCreateActionMode(ActionMode actionMode, Menu menu);

        void onDestroyActionMode(ActionMode actionMode);

        boolean onPrepareActionMode(ActionMode actionMode, Menu menu);
    }

    public abstract void finish();

    public abstract View getCustomView();

    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public Object getTag() {
        return this.tag;
    }

    public abstract CharSequence getTitle();

    /**
     * Subclasses may override this; the base answer is false.
     */
    public boolean isHideOnContentScroll() {
        return false;
    }

    public boolean isTitleOptional() {
        return this.titleOptional;
    }

    public abstract void invalidate();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(int i);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setTitle(int i);

    public abstract void setTitle(CharSequence charSequence);

    public void setTag(Object obj) {
        this.tag = obj;
    }

    public void setTitleOptional(boolean z) {
        this.titleOptional = z;
    }
}

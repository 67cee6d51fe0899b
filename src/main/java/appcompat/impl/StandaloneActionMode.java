/*
 * Implements an action mode on top of an ActionBarContextView: title, subtitle, custom view and
 * title-optional state are written to and read from that bar. The mode owns its own MenuBuilder
 * and registers itself as that menu's callback. Item selections and menu rebuilds are forwarded to
 * the ActionModeCallback, and the callback fills the menu in onPrepareActionMode each time
 * invalidate runs.
 */
package appcompat.impl;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class StandaloneActionMode extends ActionMode implements MenuBuilder.Callback {
    private ActionBarContextView actionBarView;
    private ActionModeCallback callback;
    private Context context;
    private WeakReference<View> customViewRef;
    private boolean finished;
    private MenuBuilder menu;
    private boolean titleOptional2;

    public StandaloneActionMode(Context context, ActionBarContextView actionBarContextView, ActionModeCallback actionModeCallback, boolean z) {
        this.context = context;
        this.actionBarView = actionBarContextView;
        this.callback = actionModeCallback;
        // The menu is built on the bar's context, with 1 (MenuItem.SHOW_AS_ACTION_IF_ROOM) as the
        // default show-as-action for its items.
        MenuBuilder defaultShowAsAction = new MenuBuilder(actionBarContextView.getContext()).setDefaultShowAsAction(1);
        this.menu = defaultShowAsAction;
        defaultShowAsAction.setCallback(this);
        this.titleOptional2 = z;
    }

    @Override
    public void finish() {
        // The finished flag makes repeat calls do nothing, so the accessibility event and
        // onDestroyActionMode happen at most once.
        if (!this.finished) {
            this.finished = true;
            this.actionBarView.sendAccessibilityEvent(32);
            this.callback.onDestroyActionMode(this);
        }
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            // Only a weak reference is held, so this can return null once the view has been
            // garbage-collected.
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.actionBarView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.actionBarView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.actionBarView.getTitle();
    }

    @Override
    public void invalidate() {
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isHideOnContentScroll() {
        // Reports the bar's title-optional state, not a separate hide-on-scroll setting.
        return this.actionBarView.isTitleOptional();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }

    /**
     * The menu is rebuilt through the callback before the bar's overflow menu is shown.
     */
    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        invalidate();
        this.actionBarView.showOverflowMenu();
    }

    @Override
    public void setCustomView(View view) {
        this.actionBarView.setCustomView(view);
        // Passing null also clears the stored reference.
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(int i) {
        // The resource id is resolved through the mode's own context, then routed through the
        // CharSequence overload.
        setSubtitle(this.context.getString(i));
    }

    @Override
    public void setTitle(int i) {
        setTitle(this.context.getString(i));
    }

    @Override
    public void setTitleOptional(boolean z) {
        // Updates both the base-class flag read by isTitleOptional and the bar, so the two stay in
        // step.
        super.setTitleOptional(z);
        this.actionBarView.setTitleOptional(z);
    }

    @Override
    public void setSubtitle(CharSequence charSequence) {
        this.actionBarView.setSubtitle(charSequence);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        this.actionBarView.setTitle(charSequence);
    }
}

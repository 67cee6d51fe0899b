/*
 * Walks an activity's view tree from the decor root and installs hooks that report clicks, list
 * item clicks and text changes to a DynamicEventTracker. Each hook kind is an
 * EventTriggeringVisitor: accumulate installs the hook on one view, cleanup reverses it, and
 * fireEvent passes a ViewNode and a type code to the OnEventListener. The tree is walked once in
 * the constructor and again on every global layout, so visitors must tolerate seeing the same view
 * repeatedly. kill removes the layout listener and calls every visitor's cleanup. If
 * DynamicEventTracker.sInstance is null at construction, no visitors are built and nothing is
 * hooked.
 */
package com.netease.mobidroid.autotrack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.mobidroid.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

@TargetApi(14)
public class AutoTracker implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String LOGTAG = "DA.AutoTracker";
    private Activity mActivity;
    /**
     * Root of the decor view: the starting point of every walk, and the view whose observer holds
     * this layout listener.
     */
    private View mViewRoot;

    /**
     * The three visitors stay null when no DynamicEventTracker existed at construction; kill
     * checks for that.
     */
    private EventTriggeringVisitor mAccessVisitor;
    private EventTriggeringVisitor mTextChangeListener;
    private EventTriggeringVisitor mItemClickListener;

    public AutoTracker(Activity activity){
        this.mActivity = activity;
        mViewRoot = activity.getWindow().getDecorView().getRootView();
        // Read once here; a tracker built before DynamicEventTracker.initInstance never hooks
        // anything.
        DynamicEventTracker eventTracker = DynamicEventTracker.sInstance;
        if(eventTracker != null){
            // Only TYPE_VIEW_CLICKED accessibility events are reported as clicks.
            mAccessVisitor = new AddAccessibilityEventVisitor(AccessibilityEvent.TYPE_VIEW_CLICKED, eventTracker);
            mItemClickListener = new AddOnItemClickListener(eventTracker);
            mTextChangeListener = new AddTextChangeListener(eventTracker);
            ViewTreeObserver observer = mViewRoot.getViewTreeObserver();
            // A dead observer throws IllegalStateException on add, hence the check.
            if(observer.isAlive()){
                observer.addOnGlobalLayoutListener(this);
            }

            // The first walk happens now, so views that are already laid out are hooked without
            // waiting for a layout pass.
            traverseViewHierarchy(mViewRoot);
        }
    }

    /**
     * Each view goes to at most one visitor, tested in order: AutoCompleteTextView for text
     * changes, then an AbsListView that already has an item click listener, then any clickable
     * view or one with click listeners. For example, a clickable ListView with an item click
     * listener gets only the item click hook. Children are then visited recursively with the same
     * page name.
     */
    private void traverseView(ViewNode viewNode){
        View view = viewNode.getView();

        if(view instanceof AutoCompleteTextView){
            mTextChangeListener.accumulate(viewNode);
        }else if(view instanceof AbsListView && ((AbsListView) view).getOnItemClickListener() != null){
            mItemClickListener.accumulate(viewNode);
        }else if(view.isClickable() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && view.hasOnClickListeners())){
            mAccessVisitor.accumulate(viewNode);
        }

        if(view instanceof ViewGroup){
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for(int i=0; i<childCount; ++i){
                View child = group.getChildAt(i);
                if(child != null){
                    // A child node carries the page name of the root node, so every view in one
                    // walk shares the activity's page name.
                    traverseView(new ViewNode(child, viewNode.getPageName()));
                }
            }
        }
    }

    //将所有相关的事件清除
    public void kill(){
        // The observer is fetched again, since the one used at construction may no longer be
        // alive.
        ViewTreeObserver observer = mViewRoot.getViewTreeObserver();
        if(observer.isAlive()){
            // Before API 16 the removal method has the older name removeGlobalOnLayoutListener.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                observer.removeGlobalOnLayoutListener(this);
            }else{
                observer.removeOnGlobalLayoutListener(this);
            }
        }
        // Each visitor's cleanup restores the original listeners or delegates it replaced.
        if(mAccessVisitor != null){
            mAccessVisitor.cleanup();
        }

        if(mItemClickListener != null){
            mItemClickListener.cleanup();
        }

        if(mTextChangeListener != null){
            mTextChangeListener.cleanup();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Every layout pass rewalks the whole tree; the accessibility and item click visitors skip
        // views they have already wrapped, and the text visitor swaps its watcher.
        traverseViewHierarchy(mViewRoot);
        LogUtil.e(LOGTAG, "onGlobalLayout is called.");
    }

    //遍历所有的ViewTree,并根据需要监听自动化切入点事件
    public void traverseViewHierarchy(View view){
        // The page name is the activity's canonical class name, which is null for anonymous or
        // local activity classes.
        traverseView(new ViewNode(view, mActivity.getClass().getCanonicalName()));
    }

    /**
     * Receives the node of the view that triggered an event and its type code.
     */
    public static interface OnEventListener{
        //事件触发回调
        public void OnEvent(ViewNode viewNode, int type);
    }

    /**
     * Replaces a list's item click listener with a delegate that reports the click and then calls
     * the original listener.
     */
    private static class AddOnItemClickListener extends EventTriggeringVisitor{
        /**
         * Weak keys, so the map does not keep detached list views alive.
         */
        private final WeakHashMap<View, OnItemClickListenerDelegate> mWatching;

        public AddOnItemClickListener(final OnEventListener listener){
            super(listener, DynamicEventTracker.TYPE_ITEM_CLICK);
            mWatching = new WeakHashMap<>();
        }

        /**
         * Reads the current listener through reflection; returns null when none is set, when the
         * getter is missing or inaccessible, or when it throws.
         */
        private AdapterView.OnItemClickListener getOldDelegate(final View v){
            AdapterView.OnItemClickListener delegate = null;
            final Class<?> klass = v.getClass();
            try{
                final Method m = klass.getMethod("getOnItemClickListener");
                delegate = (AdapterView.OnItemClickListener) m.invoke(v);
            }catch (final NoSuchMethodException e) {
                // No such getter: treat as having no listener.
            } catch (final IllegalAccessException e) {
                // Getter not accessible: treat as having no listener.
            } catch (final InvocationTargetException e) {
                LogUtil.w(LOGTAG, "getOnItemClickListener threw an exception when called.", e);
            }
            return delegate;
        }

        @Override
        public void accumulate(ViewNode viewNode) {
            final View view = viewNode.getView();
            final AdapterView.OnItemClickListener realDelegate = getOldDelegate(view);
            // Already wrapped by an earlier walk: skipping avoids nesting one delegate inside
            // another.
            if(realDelegate instanceof OnItemClickListenerDelegate){
                return;
            }

            OnItemClickListenerDelegate itemToWatch = new OnItemClickListenerDelegate(viewNode, realDelegate);
            ((AdapterView)view).setOnItemClickListener(itemToWatch);
            mWatching.put(view, itemToWatch);
        }

        @Override
        public void cleanup() {
            for(final Map.Entry<View, OnItemClickListenerDelegate> entry : mWatching.entrySet()){
                final View view = entry.getKey();
                final OnItemClickListenerDelegate delegate = entry.getValue();

                // Restores the original only if our delegate is still installed; if the app has
                // set another listener since, that one is left in place.
                if(getOldDelegate(view) == delegate){
                    ((AdapterView)view).setOnItemClickListener(delegate.getRealDelegate());
                }
            }

            mWatching.clear();
        }

        private class OnItemClickListenerDelegate implements AdapterView.OnItemClickListener{
            private ViewNode mViewNode;
            private AdapterView.OnItemClickListener mRealDelegate;

            public OnItemClickListenerDelegate(ViewNode viewNode,
                                               AdapterView.OnItemClickListener realDelegate){
                mViewNode = viewNode;
                mRealDelegate = realDelegate;
            }

            public AdapterView.OnItemClickListener getRealDelegate(){
                return mRealDelegate;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The node is built for the clicked row view but takes the page name of the
                    // list's node.
                    ViewNode viewNode = new ViewNode(view, mViewNode.getPageName());
                    Map<String, String> properties = new HashMap<>();
                    // Position and id are sent as strings; for example position 3 and id 42 become
                    // "3" and "42".
                    properties.put("position",String.valueOf(position));
                    properties.put("id",String.valueOf(id));
                    viewNode.setProperties(properties);
                    fireEvent(viewNode);
                }catch(Exception e){
                    // Tracking errors are caught so the app's own listener below still runs.
                    LogUtil.e("DA.Exception","Exception happens when performing ItemClick: " + e.getLocalizedMessage());
                }
                // The original listener is always called after tracking, whether or not tracking
                // succeeded.
                if(mRealDelegate != null){
                    mRealDelegate.onItemClick(parent, view, position, id);
                }
            }
        }
    }

    /**
     * Adds a TextWatcher to text views that reports the text after every edit.
     */
    private static class AddTextChangeListener extends EventTriggeringVisitor{
        /**
         * A regular HashMap, so text views are held until cleanup clears it.
         */
        private final Map<TextView, TextWatcher> mWatching;

        public AddTextChangeListener(final OnEventListener listener){
            super(listener, DynamicEventTracker.TYPE_SEARCH);
            mWatching = new HashMap<>();
        }

        @Override
        public void accumulate(ViewNode viewNode) {
            View view = viewNode.getView();
            if(view instanceof TextView){
                TextView textView = (TextView) view;
                TrackingTextWatcher watcher = new TrackingTextWatcher(viewNode);
                // A watcher from an earlier walk is removed before the new one is added, so each
                // view has at most one tracking watcher.
                TextWatcher oldWatcher = mWatching.get(textView);
                if(oldWatcher != null){
                    textView.removeTextChangedListener(oldWatcher);
                }
                textView.addTextChangedListener(watcher);
                mWatching.put(textView, watcher);
            }
        }

        @Override
        public void cleanup() {
            for(final Map.Entry<TextView, TextWatcher> entry : mWatching.entrySet()){
                final TextView textView = entry.getKey();
                final TextWatcher textWatcher = entry.getValue();
                // Removes every watcher this visitor added; the app's own watchers are untouched.
                textView.removeTextChangedListener(textWatcher);
            }
            mWatching.clear();
        }

        private class TrackingTextWatcher implements TextWatcher{
            private final ViewNode mBoundTo;
            public TrackingTextWatcher(ViewNode boundTo){
                mBoundTo = boundTo;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * Fires after every edit with the full current text; DynamicEventTracker debounces
             * these search events.
             */
            @Override
            public void afterTextChanged(Editable s) {
                Map<String, String> properties = new HashMap<>();
                properties.put("searchTextEdit",s.toString());
                // The properties are set on the node bound at accumulate time, replacing whatever
                // the previous edit stored there.
                mBoundTo.setProperties(properties);
                fireEvent(mBoundTo);
            }
        }
    }

    /**
     * Wraps a view's accessibility delegate so that the configured accessibility event is reported
     * as a click, switch or rating event.
     */
    private static class AddAccessibilityEventVisitor extends EventTriggeringVisitor{
        private final int mEventType;
        private final WeakHashMap<View, TrackingAccessibilityDelegate> mWatching;

        public AddAccessibilityEventVisitor(int eventType, OnEventListener listener){
            super(listener, DynamicEventTracker.TYPE_CLICK);
            mEventType = eventType;
            mWatching = new WeakHashMap<>();
        }

        /**
         * Reads the current delegate through reflection; returns null when none is set, when the
         * getter is missing or inaccessible, or when it throws.
         */
        private View.AccessibilityDelegate getOldDelegate(final View v) {
            View.AccessibilityDelegate delegate = null;
            final Class<?> klass = v.getClass();
            try {
                final Method m =
                        klass.getMethod("getAccessibilityDelegate");
                delegate = (View.AccessibilityDelegate) m.invoke(v);
            } catch (final NoSuchMethodException e) {
                // No such getter: treat as having no delegate.
            } catch (final IllegalAccessException e) {
                // Getter not accessible: treat as having no delegate.
            } catch (final InvocationTargetException e) {
                LogUtil.w(LOGTAG, "getAccessibilityDelegate threw an exception when called.", e);
            }

            return delegate;
        }

        @Override
        public void accumulate(ViewNode viewNode) {
            final View view = viewNode.getView();
            final View.AccessibilityDelegate realDelegate = getOldDelegate(view);
            // Already wrapped: skipping keeps repeated walks from stacking delegates.
            if(realDelegate instanceof TrackingAccessibilityDelegate){
                return;
            }

            TrackingAccessibilityDelegate delegate = new TrackingAccessibilityDelegate(viewNode, realDelegate);
            view.setAccessibilityDelegate(delegate);
            mWatching.put(view, delegate);
        }

        @Override
        public void cleanup() {
            for(final Map.Entry<View, TrackingAccessibilityDelegate> entry : mWatching.entrySet()){
                final View view = entry.getKey();
                final TrackingAccessibilityDelegate delegate = entry.getValue();

                // Restores the original delegate only if ours is still installed on the view.
                if(getOldDelegate(view) == delegate){
                    view.setAccessibilityDelegate(delegate.getRealDelegate());
                }
            }
            mWatching.clear();
        }

        private class TrackingAccessibilityDelegate extends View.AccessibilityDelegate{
            private ViewNode mViewNode;
            private View.AccessibilityDelegate mRealDelegate;

            public TrackingAccessibilityDelegate(ViewNode viewNode, View.AccessibilityDelegate realDelegate){
                mViewNode = viewNode;
                mRealDelegate = realDelegate;
            }

            public View.AccessibilityDelegate getRealDelegate(){
                return mRealDelegate;
            }

            @Override
            public void sendAccessibilityEvent(View v, int eventType) {
                // Defaults to a plain click; Checkable views and RatingBars override the type
                // below.
                int viewType = DynamicEventTracker.TYPE_CLICK;
                if(eventType == mEventType){
                    // Reports only events of the configured type that come from the view this
                    // delegate was bound to.
                    if(v == mViewNode.getView()){
                        Map<String, String> properties = new HashMap<>();
                        // A Checkable view reports switchState as "YES" or "NO" with TYPE_SWITCH;
                        // a RatingBar reports, for example, a rating of 3.5 as "3.5" with
                        // TYPE_RATING; any other view sends empty properties with TYPE_CLICK.
                        if (v instanceof Checkable){
                            properties.put("switchState", ((Checkable)v).isChecked() ? "YES" : "NO");
                            viewType = DynamicEventTracker.TYPE_SWITCH;
                        }else if(v instanceof RatingBar){
                            properties.put("ratingValue", String.valueOf(((RatingBar)v).getRating()));
                            viewType = DynamicEventTracker.TYPE_RATING;
                        }
                        mViewNode.setProperties(properties);
                        // Uses the overload with an explicit type, because this visitor was built
                        // with TYPE_CLICK but may report a switch or rating.
                        fireEvent(mViewNode, viewType);
                    }
                }
                // The event is always passed on, to the original delegate or to the default
                // handling, so normal accessibility dispatch continues.
                if(mRealDelegate != null){
                    mRealDelegate.sendAccessibilityEvent(v, eventType);
                }else{
                    super.sendAccessibilityEvent(v, eventType);
                }
            }
        }
    }

    /**
     * Base for the hook visitors: it holds the listener and the default type code that fireEvent
     * reports.
     */
    private abstract static class EventTriggeringVisitor{
        private final OnEventListener mListener;
        private final int mViewType;

        public EventTriggeringVisitor(OnEventListener listener,
                                      int viewType){
            mListener = listener;
            mViewType = viewType;
        }

        /**
         * Reports the node with the type fixed at construction.
         */
        protected void fireEvent(ViewNode viewNode){
            mListener.OnEvent(viewNode, mViewType);
        }

        /**
         * Reports the node with a type chosen by the caller instead of the fixed one.
         */
        protected void fireEvent(ViewNode viewNode, int defaultType){
            mListener.OnEvent(viewNode, defaultType);
        }

        /**
         * Called when a view is discovered. Implementors should setup any
         * listeners or other internal accounting here.
         *
         * @param v the node of the View of interest.
         */
        public abstract void accumulate(final ViewNode v);

        /**
         * Called to clean up any accumulated Views and their state. Implementors
         * should reverse any changes made in accumulate here.
         */
        public abstract void cleanup();
    }
}

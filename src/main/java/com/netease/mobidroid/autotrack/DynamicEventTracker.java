/*
 * Turns each ViewNode reported by AutoTracker into event parameters and tracks it through
 * DATracker as an "auto" event. Page, path, frame, node properties and a type name are collected,
 * and the event id is the SHA-256 digest of the node's unique token. Search (text change) events
 * are debounced: the latest one per view and id is held in a map, and a Runnable posted on the
 * handler sends entries whose last edit is more than 3 s old. It reposts itself every 1.5 s while
 * entries remain. initInstance must run before AutoTracker is built, or no hooks are installed.
 */
package com.netease.mobidroid.autotrack;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.StringEncrypt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DynamicEventTracker implements AutoTracker.OnEventListener{
    /**
     * Null until initInstance; AutoTracker reads it when it is constructed.
     */
    public static DynamicEventTracker sInstance;

    private static String TAG = "DA.DynamicEventTracker";

    public static final int TYPE_CLICK = 11;
    public static final int TYPE_RATING = 3;
    public static final int TYPE_SWITCH = 4;
    public static final int TYPE_ITEM_CLICK = 12;
    public static final int TYPE_GROUP_CLICK = 13;
    public static final int TYPE_CHILD_CLICK = 14;
    public static final int TYPE_SEARCH = 2;

    /**
     * Maps each type code to the event type name sent as "type"; any code missing here would send
     * a null type.
     */
    private static final HashMap<Integer, String> sTypeMap = new HashMap<>();
    static{
        sTypeMap.put(TYPE_CLICK, "viewClick");
        sTypeMap.put(TYPE_ITEM_CLICK, "itemClick");
        sTypeMap.put(TYPE_GROUP_CLICK, "groupClick");
        sTypeMap.put(TYPE_CHILD_CLICK, "childClick");
        sTypeMap.put(TYPE_SEARCH, "searchBarClick");
        sTypeMap.put(TYPE_RATING, "ratingBarClick");
        sTypeMap.put(TYPE_SWITCH, "switchClick");
    }

    /**
     * Quiet period in milliseconds after the last edit before a search event is sent.
     */
    private static final int DEBOUNCE_TIME_MILLIS = 3 * 1000;

    /**
     * Guarded by synchronizing on the map itself, because OnEvent and the handler task both use
     * it.
     */
    private final Map<Signature, UnsentEvent> mDebouncedEvents;
    private final Handler mHandler;
    /**
     * One Runnable is reused, so scheduling it twice just queues the same task twice.
     */
    private final Runnable mTask;

    private static String LOGTAG = "DA.DynamicEventTracker";

    private static final int MAX_PROPERTY_LENGTH = 128;

    //初始化
    public static void initInstance(Handler handler){
        sInstance = new DynamicEventTracker(handler);
    }

    public DynamicEventTracker(Handler handler){
        mHandler = handler;
        mDebouncedEvents = new HashMap<>();
        mTask = new SendDebouncedTask();
    }

    @Override
    public void OnEvent(ViewNode viewNode, int type) {
        View view = viewNode.getView();
        Map params = new HashMap<>();
        params.put("page",viewNode.getPageName());
        params.put("path",viewNode.getXpath());
        params.put("frame",viewNode.getFrameInfo());

        Map<String, String> properties = viewNode.getProperties();
        if(properties != null){
            // Node properties are added after the base keys, so a property with the same name
            // replaces a base value.
            params.putAll(properties);
        }

        // The same unique token always gives the same id, so repeated events from one view share
        // an eventId.
        String eventId = StringEncrypt.Encrypt(viewNode.getUniqueToken(), "SHA-256");
        final long now = System.currentTimeMillis();
        if(type == TYPE_SEARCH){
            params.put("type",sTypeMap.get(type));

            // Text changes are debounced and sent later by SendDebouncedTask
            final Signature signature = new Signature(view, eventId);
            final UnsentEvent unsent = new UnsentEvent(eventId, params, now);
            synchronized (mDebouncedEvents) {
                final boolean wasEmpty = mDebouncedEvents.isEmpty();
                mDebouncedEvents.put(signature, unsent);
                // The task is posted only when the first entry arrives; while entries remain the
                // task keeps rescheduling itself. For example, with edits at 0 ms and 1000 ms the
                // run at 3000 ms sees an age of 2000 and keeps the entry; the run at 4500 ms sees
                // 3500 and sends it.
                if (wasEmpty) {
                    mHandler.postDelayed(mTask, DEBOUNCE_TIME_MILLIS);
                }
            }
        }else{
            // Plain TextViews also send their displayed text; EditText content is left out here.
            if(view instanceof TextView && !(view instanceof EditText)){
                params.put("text", ((TextView) view).getText().toString());
            }
            params.put("type", sTypeMap.get(type));
            // Events other than search are tracked immediately, without debouncing.
            DATracker.getInstance().trackEvent("auto", eventId, 0, 0, 0, "", "",params);
        }
    }

    private static class UnsentEvent{
        public final String eventId;
        public final Map<String, String> properties;
        /**
         * Time of the edit that produced this entry, which the task compares with the current
         * time.
         */
        public final long timeSentMillis;

        public UnsentEvent(final String eventId,
                           final Map<String, String> properties,
                           final long timeSentMillis) {
            this.eventId = eventId;
            this.properties = properties;
            this.timeSentMillis = timeSentMillis;
        }
    }

    /**
     * Key for pending search events, built from the view's hashCode XOR the eventId's hashCode;
     * two signatures are equal when these combined values match.
     */
    private static class Signature{
        private final int mHashCode;

        public Signature(final View view, final String eventId){
            mHashCode = view.hashCode() ^ eventId.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            return (o instanceof Signature) && mHashCode == o.hashCode();
        }

        @Override
        public int hashCode() {
            return mHashCode;
        }
    }

    private final class SendDebouncedTask implements Runnable {
        @Override
        public void run() {
            final long now = System.currentTimeMillis();

            synchronized (mDebouncedEvents) {
                final Iterator<Map.Entry<Signature, UnsentEvent>> iter =
                        mDebouncedEvents.entrySet().iterator();
                while (iter.hasNext()) {
                    final Map.Entry<Signature, UnsentEvent> next = iter.next();
                    final UnsentEvent unsent = next.getValue();
                    // Only entries strictly older than the debounce period are sent and removed;
                    // newer ones wait for a later run.
                    if (now - unsent.timeSentMillis > DEBOUNCE_TIME_MILLIS) {
                        final String eventId = unsent.eventId;
                        LogUtil.e(TAG, "This is an sa_text_change event.");
                        DATracker.getInstance().trackEvent("auto", eventId, 0, 0, 0, "", "",unsent.properties);
                        iter.remove();
                    }
                }

                // Remaining entries are checked again after half the debounce period, 1500 ms.
                if (!mDebouncedEvents.isEmpty()) {
                    // Check the remaining events again after half the debounce time
                    mHandler.postDelayed(SendDebouncedTask.this,
                            DEBOUNCE_TIME_MILLIS / 2);
                }
            }
        }
    }
}

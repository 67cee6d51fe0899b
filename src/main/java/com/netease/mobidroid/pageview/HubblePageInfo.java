/*
 * Per-page data for duration events: an event id, which defaults to a prefix plus the class name,
 * and attributes that start with a fresh upper-case UUID under "$id".
 */
package com.netease.mobidroid.pageview;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HubblePageInfo {

    private static final String PREFIX = "da_duration_";
    private static final String KEY_PAGE_ID = "$id";
    private static final String KEY_PAGE_NAME = "$title";

    String className;
    public String eventId;
    public Map<String, String> attributes;

    public HubblePageInfo(String className) {
        setPageId();
        setClassName(className);
    }

    private void setClassName(String className) {
        this.className = className;
        if (TextUtils.isEmpty(eventId)) {
            // For example, "com.app.Main" gives "da_duration_com.app.Main". eventId is always
            // empty here when called from the constructor.
            eventId = PREFIX + className;
        }
    }

    private void setPageId() {
        // Each instance gets a new id, so each proxy reports its own page identifier.
        String id = UUID.randomUUID().toString().toUpperCase();
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put(KEY_PAGE_ID, id);
    }

    /**
     * Leaves className and eventId null, so doStop skips such an info unless eventId is set
     * afterwards.
     */
    public HubblePageInfo() {
        setPageId();
    }
}

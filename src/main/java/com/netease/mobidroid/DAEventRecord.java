/*
 * Serializable holder for one event's data. It is filled once through the constructor and read
 * through getters, with no setters, though the attributes map is kept as passed.
 */
package com.netease.mobidroid;

import java.io.Serializable;
import java.util.Map;

public class DAEventRecord implements Serializable{

    private String dataType;
    private String eventId;
    private int costTime;
    private double latitude;
    private double longitude;
    private String category;
    private String label;
    /**
     * Serializing a record also serializes this map, so the map passed in must itself be
     * Serializable, such as a HashMap.
     */
    private Map<String, String> attributes;
    private boolean mustInSession;

    public DAEventRecord(String dataType, String eventId, int costTime, double latitude, double longitude,
                         String category, String label, Map<String, String> attributes, boolean mustInSession) {
        this.dataType = dataType;
        this.eventId = eventId;
        this.costTime = costTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
        this.label = label;
        this.attributes = attributes;
        this.mustInSession = mustInSession;
    }


    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getCategory() {
        return category;
    }

    public int getCostTime() {
        return costTime;
    }

    public String getDataType() {
        return dataType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getLabel() {
        return label;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isMustInSession() {
        return mustInSession;
    }
}

package com.netease.mobidroid.visualization;

/**
 * One view property that a snapshot reports, by name.
 */
public class PropertyDescription {

    public final String name;

    public PropertyDescription(String name) {
        this.name = name;
    }
}

package com.netease.mobidroid.visualization;

/**
 * One view property that a snapshot reports.
 */
public class PropertyDescription {
}

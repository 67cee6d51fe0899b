/*
 * Declares lookups between resource names and integer ids, plus package checks.
 */
package com.netease.mobidroid.autotrack;

public interface ResourceIds {
    boolean knownIdName(String packageName);

    int idFromName(String resourceName);

    String nameForId(int id);
}

package com.netease.mobidroid.visualization;

import org.json.JSONObject;

/**
 * The connection to the visual editor (A/B test and visual debug modes): the app sends its
 * screen and the versions chosen on it, the editor sends the experiment versions.
 */
public interface VTrack {

    void setVTrackServer(String url);

    void enableEditingVTrack();

    void disconnect();

    boolean isValid();

    /** Screen capture was granted: the editor gets the screen from now on. */
    void onGrantSuccess();

    void updateScreen(String bitmapPath);

    void updateVarVersion(JSONObject version);
}

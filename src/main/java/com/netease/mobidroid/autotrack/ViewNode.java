/*
 * Pairs an Android view with the name of the page it was found on, plus an optional string map of
 * properties set after construction. Its identity token joins the page name with the path string
 * ViewUtil computes for the view, and frame info reports the view's position and size.
 */
package com.netease.mobidroid.autotrack;

import android.view.View;

import com.netease.mobidroid.utils.ViewUtil;

import java.util.Map;

public class ViewNode {
    private View view;
    private String page;

    public ViewNode(View view, String page) {
        this.view = view;
        this.page = page;
        this.properties = null;
    }

    public View getView() {
        return view;
    }

    public String getPageName() {
        return page;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * The path is recomputed on each call, so page "Home" with path "/a/b" gives "Home:/a/b".
     */
    public String getUniqueToken() {
        return getPageName() + ":" + getXpath();
    }

    public String getXpath() {
        return ViewUtil.getViewPath(getView());
    }

    private Map<String, String> properties;

    /**
     * Left and top come from View and are relative to the parent, giving text such as
     * "(10,20,100,50)".
     */
    public String getFrameInfo() {
        return "(" + getView().getLeft() +
                "," + getView().getTop() +
                "," + getView().getWidth() +
                "," + getView().getHeight() +
                ")";
    }

}

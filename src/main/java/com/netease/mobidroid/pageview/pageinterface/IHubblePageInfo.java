package com.netease.mobidroid.pageview.pageinterface;

import com.netease.mobidroid.pageview.HubblePageInfo;

/**
 * Implemented by a page that names itself for page duration tracking.
 */
public interface IHubblePageInfo {

    HubblePageInfo getPageInfo();
}

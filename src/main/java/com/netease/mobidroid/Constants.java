package com.netease.mobidroid;

/**
 * Server addresses of the analytics module: A/B test configuration (the app key is appended),
 * experiments, and the visual editor's socket for each debug mode (the token is appended).
 */
public class Constants {

    public static final String ABTEST_SERVER_CONFIG = "https://hubble.netease.com/abtest/config/";
    public static final String ABTEST_SERVER_EXPERIMENT = "https://hubble.netease.com/abtest/experiment";
    public static final String VTRACK_SERVER_URL = "wss://hubble.netease.com/abtest/connect";
    public static final String VTRACK_SERVER_URL_2 = "wss://hubble.netease.com/abtest/visual/connect";
    public static final String VTRACK_SERVER_URL_3 = "wss://hubble.netease.com/visual/connect";
}

package com.netease.mobidroid;

/**
 * Builder for SDK settings. Channel, key, version, upload flags and the client are stored on this
 * object. Every other setter writes straight into the DAConfig singleton, so it takes effect
 * globally at once and is shared by all instances.
 */
public class DAConfiguration {

    String appChannel;
    String appKey;

    String appVersion;
    boolean isAutoUpload = true;
    boolean sendOnWifi = false;

    DAClient client;

    /**
     * A DefaultClient is used unless setClient replaces it.
     */
    public DAConfiguration() {
        client = new DefaultClient();
    }

    public DAConfiguration enableABTest(boolean enable) {
        DAConfig.getInstance().enableABTest(enable);
        return this;
    }

    /**
     * Sets the A/B test switch and the experiment flag together, so passing false clears both.
     */
    public DAConfiguration enableABVisualization(boolean enable) {
        enableABTest(enable);
        DAConfig.getInstance().setAbExperimentEnabled(enable);
        return this;
    }

    public DAConfiguration enableAutoUpload(boolean enable) {
        isAutoUpload = enable;
        return this;
    }

    /**
     * Enabling this also switches off plugin tracking, because codeless tracking is enabled first.
     */
    public DAConfiguration enableCodelessCircle(boolean enable) {
        enableCodelessTrack(enable);
        DAConfig.getInstance().enableVisualCircle(enable);
        return this;
    }

    public DAConfiguration enableCodelessTrack(boolean enable) {
        DAConfig.getInstance().enableCodelessTrack(enable);
        return this;
    }

    public DAConfiguration enableLocationAccess(boolean enable) {
        DAConfig.getInstance().enableLocationAccess(enable);
        return this;
    }

    public DAConfiguration enableLog(boolean enable) {
        DAConfig.getInstance().enableLog(enable);
        return this;
    }

    public DAConfiguration enableMultiProcess(boolean enable) {
        DAConfig.getInstance().enableMultiProcess(enable);
        return this;
    }

    public DAConfiguration enablePageTrack(boolean enable) {
        DAConfig.getInstance().enablePageLog(enable);
        return this;
    }

    public DAConfiguration enableSendOnWifi(boolean enable) {
        this.sendOnWifi = enable;
        return this;
    }

    public DAConfiguration setAppChannel(String channel) {
        this.appChannel = channel;
        return this;
    }

    public DAConfiguration setAppVersion(String version) {
        this.appVersion = version;
        return this;
    }

    public DAConfiguration setClient(DAClient client) {
        this.client = client;
        return this;
    }

    /**
     * Batched size of upload, default value is 100 ,the minimum value is 100.
     * For example, if FLUSH_BULK_SIZE is set to 100,
     * then the SDK will trigger upload operation when data number reaches 100.
     */
    public DAConfiguration setFlushBulkSize(int bulkSize) {
        DAConfig.getInstance().setFlushBulkSize(bulkSize);
        return this;
    }

    /**
     * Interval of Batched upload data, default value is 15*1000 ms,
     * the minimum limit is 1000 ms.
     * For example, if FLUSH_INTERVAL is set to 15*1000,
     * then the SDK will trigger upload once every 15 seconds.
     */
    public DAConfiguration setFlushInterval(long interval) {
        DAConfig.getInstance().setFlushInterval(interval);
        return this;
    }
}

package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;

import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.desk.util.storage.StorageType;

import org.json.JSONObject;

/**
 * 视频附件：文件字段加时长与宽高
 */
public class VideoAttachment extends FileAttachment {

    private static final String KEY_DURATION = "dur";
    private static final String KEY_WIDTH = "w";
    private static final String KEY_HEIGHT = "h";

    private long duration;
    private int width;
    private int height;

    public VideoAttachment() {
    }

    public VideoAttachment(String path) {
        super(path);
    }

    @Override
    protected void load(JSONObject json) {
        duration = JsonUtils.getLong(json, KEY_DURATION);
        width = JsonUtils.getInt(json, KEY_WIDTH);
        height = JsonUtils.getInt(json, KEY_HEIGHT);
    }

    @Override
    protected void save(JSONObject json) {
        JsonUtils.putLong(json, KEY_DURATION, duration);
        JsonUtils.putInt(json, KEY_WIDTH, width);
        JsonUtils.putInt(json, KEY_HEIGHT, height);
    }

    @Override
    protected StorageType storageType() {
        return StorageType.TYPE_VIDEO;
    }

    @Override
    public String getContent(Context context) {
        return "[视频]";
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

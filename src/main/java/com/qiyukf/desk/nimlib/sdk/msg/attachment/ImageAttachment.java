package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;

import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.desk.util.storage.StorageType;

import org.json.JSONObject;

/**
 * 图片附件：文件字段加宽高
 */
public class ImageAttachment extends FileAttachment {

    private static final String KEY_WIDTH = "w";
    private static final String KEY_HEIGHT = "h";

    private int width;
    private int height;

    public ImageAttachment() {
    }

    public ImageAttachment(String path) {
        super(path);
    }

    @Override
    protected void load(JSONObject json) {
        width = JsonUtils.getInt(json, KEY_WIDTH);
        height = JsonUtils.getInt(json, KEY_HEIGHT);
    }

    @Override
    protected void save(JSONObject json) {
        JsonUtils.putInt(json, KEY_WIDTH, width);
        JsonUtils.putInt(json, KEY_HEIGHT, height);
    }

    @Override
    protected StorageType storageType() {
        return StorageType.TYPE_TEMP;
    }

    @Override
    public String getContent(Context context) {
        return "[图片]";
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

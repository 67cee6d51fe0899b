/*
 * Describes one attached file by name, size, uid and URL, mapped under identical keys by both Gson
 * and the app's JsonField annotations. It classifies the file as an image or a video purely from
 * the extension after the last dot in its name.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import app.json.JsonField;
import app.json.JsonBean;

public class AttachFieldBean implements JsonBean {

    @SerializedName("name")
    @JsonField("name")
    private String name;

    @SerializedName("size")
    @JsonField("size")
    private long size;

    @SerializedName("uid")
    @JsonField("uid")
    private String uid;

    @SerializedName("url")
    @JsonField("url")
    private String url;

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 是否是图片
     */
    public boolean isImage() {
        // A null name, a name with no dot, or a trailing dot all yield false. For example,
        // "scan.final.PNG" takes the text after the last dot, lowercases it to "png" and matches,
        // while "photo." returns false.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot == -1 || dot == name.length() - 1) {
            return false;
        }
        String extension = name.substring(dot + 1).toLowerCase();
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("bmp")
                || extension.equals("gif") || extension.equals("tiff");
    }

    /**
     * 是否是视频
     */
    public boolean isVideo() {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot == -1 || dot == name.length() - 1) {
            return false;
        }
        String extension = name.substring(dot + 1).toLowerCase();
        // Only the mp4 extension counts, compared case-insensitively, so "clip.MP4" is a video but
        // "clip.mov" is not.
        return extension.equals("mp4");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

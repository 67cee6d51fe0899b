package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import org.json.JSONObject;

import java.io.File;

/**
 * 文件附件：本地路径、大小、md5、下载地址、显示名；子类再存各自字段
 */
public class FileAttachment implements MsgAttachment {

    private static final String KEY_PATH = "path";
    private static final String KEY_NAME = "name";
    private static final String KEY_SIZE = "size";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_EXT = "ext";
    private static final String KEY_EXPIRE = "expire";

    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;
    protected long expire;

    public FileAttachment() {
    }

    public FileAttachment(String path) {
        setPath(path);
    }

    public static <T extends FileAttachment> T fromJson(T attachment, String attach) {
        JSONObject json = JsonUtils.parse(attach);
        if (json == null) {
            return null;
        }
        attachment.path = JsonUtils.getString(json, KEY_PATH);
        attachment.md5 = JsonUtils.getString(json, KEY_MD5);
        attachment.url = JsonUtils.getString(json, KEY_URL);
        attachment.displayName = JsonUtils.getString(json, KEY_NAME);
        attachment.size = JsonUtils.getLong(json, KEY_SIZE);
        attachment.extension = JsonUtils.getString(json, KEY_EXT);
        attachment.expire = JsonUtils.getLong(json, KEY_EXPIRE);
        attachment.load(json);
        return attachment;
    }

    /**
     * Fields a subclass stores beside the file's.
     */
    protected void load(JSONObject json) {
    }

    protected void save(JSONObject json) {
    }

    protected StorageType storageType() {
        return StorageType.TYPE_FILE;
    }

    @Override
    public boolean countToUnread() {
        return true;
    }

    @Override
    public String getContent(Context context) {
        return "[文件]";
    }

    /**
     * send: the JSON for the wire, without the local path.
     */
    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        if (!send && !TextUtils.isEmpty(path)) {
            JsonUtils.putString(json, KEY_PATH, path);
        }
        if (!TextUtils.isEmpty(md5)) {
            JsonUtils.putString(json, KEY_MD5, md5);
        }
        JsonUtils.putString(json, KEY_NAME, displayName);
        JsonUtils.putString(json, KEY_URL, url);
        JsonUtils.putLong(json, KEY_SIZE, size);
        if (!TextUtils.isEmpty(extension)) {
            JsonUtils.putString(json, KEY_EXT, extension);
        }
        if (expire > 0) {
            JsonUtils.putLong(json, KEY_EXPIRE, expire);
        }
        save(json);
        return json.toString();
    }

    public String getPath() {
        String savePath = getPathForSave();
        return !TextUtils.isEmpty(path) ? path : (savePath != null && new File(savePath).exists() ? savePath : null);
    }

    public void setPath(String path) {
        this.path = path;
        if (path != null) {
            File file = new File(path);
            if (TextUtils.isEmpty(displayName)) {
                displayName = file.getName();
            }
            int dot = file.getName().lastIndexOf('.');
            if (TextUtils.isEmpty(extension) && dot > 0) {
                extension = file.getName().substring(dot + 1);
            }
        }
    }

    /**
     * Where a download of this file is kept: named by md5, else by the URL's hash.
     */
    public String getPathForSave() {
        String name = fileKey();
        return name == null ? null : FileStorage.getWritePath(name, storageType());
    }

    public String getThumbPath() {
        String thumb = getThumbPathForSave();
        return thumb != null && new File(thumb).exists() ? thumb : null;
    }

    public String getThumbPathForSave() {
        String name = fileKey();
        return name == null ? null : FileStorage.getWritePath("thumb_" + name, StorageType.TYPE_TEMP);
    }

    private String fileKey() {
        if (!TextUtils.isEmpty(md5)) {
            return md5;
        }
        return TextUtils.isEmpty(url) ? null : String.valueOf(url.hashCode() & 0x7fffffffL);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The display name without its extension.
     */
    public String getFileName() {
        String name = displayName == null ? "" : displayName;
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getExtension() {
        return extension;
    }

    public long getExpire() {
        return expire;
    }
}

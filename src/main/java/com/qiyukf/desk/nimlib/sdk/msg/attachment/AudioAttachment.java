/*
 * Audio message attachment that adds a duration to the file attachment it extends. The duration is
 * written to and read from the attachment JSON under the "dur" key, and the file is filed under
 * the audio storage type.
 */
package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;

import com.qiyukf.desk.R;

import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.desk.util.storage.StorageType;

import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {

    private static final String KEY_DURATION = "dur";

    private long duration;

    public AudioAttachment() {
        super();
    }

    public AudioAttachment(String path) {
        super(path);
    }

    @Override
    public String getContent(Context context) {
        return context.getString(R.string.qiyukf_message_audio_content);
    }

    /**
     * 获取语音时长
     */
    public long getDuration() {
        return this.duration;
    }

    @Override
    protected void load(JSONObject json) {
        // Restores the duration from the same "dur" key that save writes, so load and save must
        // keep using one key.
        duration = JsonUtils.getInt(json, KEY_DURATION);
    }

    @Override
    protected void save(JSONObject json) {
        JsonUtils.putLong(json, KEY_DURATION, duration);
    }

    /**
     * 设置语音时长
     * @param duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected StorageType storageType() {
        // Hook that tells the file-attachment base class which storage category this attachment's
        // file belongs to.
        return StorageType.TYPE_AUDIO;
    }
}

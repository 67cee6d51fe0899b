/*
 * An audio item that exposes its duration, its file path, and an equality test against another
 * item.
 */
package com.qiyukf.desk.common.media.audioplayer;

public interface Playable {
    public long getDuration();

    public String getPath();

    public boolean isAudioEqual(Playable audio);
}

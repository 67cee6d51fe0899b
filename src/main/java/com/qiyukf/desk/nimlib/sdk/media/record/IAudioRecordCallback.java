package com.qiyukf.desk.nimlib.sdk.media.record;

import java.io.File;

/** What AudioRecorder tells its user, on the main thread. */
public interface IAudioRecordCallback {

    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();

    /** The maximum length was reached; the user calls handleEndRecord to finish. */
    void onRecordReachedMaxTime(int maxTime);

    /** The microphone level while recording, about ten times a second. */
    void onUpdateAmplitude(int amplitude);
}

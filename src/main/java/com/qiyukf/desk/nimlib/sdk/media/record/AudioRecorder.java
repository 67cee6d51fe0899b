package com.qiyukf.desk.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import java.io.File;

/**
 * Records one voice message at a time with MediaRecorder into the audio storage folder, and stops
 * itself at the maximum length.
 */
public class AudioRecorder {

    /** Recordings shorter than this are reported as failures. */
    private static final long MIN_LENGTH = 1000;
    private static final long AMPLITUDE_INTERVAL = 100;

    private final Context context;
    private final RecordType recordType;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;

    private final Runnable maxTimeTask = new Runnable() {
        @Override
        public void run() {
            if (isRecording()) {
                callback.onRecordReachedMaxTime(maxSeconds);
            }
        }
    };

    private final Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            if (isRecording()) {
                callback.onUpdateAmplitude(recorder.getMaxAmplitude());
                handler.postDelayed(this, AMPLITUDE_INTERVAL);
            }
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxSeconds, IAudioRecordCallback callback) {
        this.context = context.getApplicationContext();
        this.recordType = recordType;
        this.maxSeconds = maxSeconds;
        this.callback = callback;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Starts recording; false when the recorder could not start. */
    public boolean startRecord() {
        if (isRecording()) {
            return false;
        }
        callback.onRecordReady();
        String name = System.currentTimeMillis() + recordType.getFileSuffix();
        String path = FileStorage.getWritePath(name, StorageType.TYPE_AUDIO);
        if (path == null) {
            path = new File(context.getCacheDir(), name).getAbsolutePath();
        }
        audioFile = new File(path);
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(recordType.getOutputFormat());
            mediaRecorder.setAudioEncoder(recordType.getAudioEncoder());
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            audioFile.delete();
            callback.onRecordFail();
            return false;
        }
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        handler.postDelayed(maxTimeTask, maxSeconds * 1000L);
        handler.postDelayed(amplitudeTask, AMPLITUDE_INTERVAL);
        callback.onRecordStart(audioFile, recordType);
        return true;
    }

    /** Ends the recording: cancel drops the file, else it is delivered (or a failure if too short). */
    public void completeRecord(boolean cancel) {
        if (!isRecording()) {
            return;
        }
        long length = stop();
        if (cancel) {
            audioFile.delete();
            callback.onRecordCancel();
        } else if (length < MIN_LENGTH || !audioFile.exists()) {
            audioFile.delete();
            callback.onRecordFail();
        } else {
            callback.onRecordSuccess(audioFile, length, recordType);
        }
    }

    /** Finishes a recording that reached its maximum length (maxTime seconds) as a success. */
    public void handleEndRecord(boolean isSuccess, int maxTime) {
        if (!isRecording()) {
            return;
        }
        stop();
        if (isSuccess && audioFile.exists()) {
            callback.onRecordSuccess(audioFile, maxTime * 1000L, recordType);
        } else {
            audioFile.delete();
            callback.onRecordFail();
        }
    }

    private long stop() {
        handler.removeCallbacks(maxTimeTask);
        handler.removeCallbacks(amplitudeTask);
        long length = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            length = 0;
        }
        recorder.release();
        recorder = null;
        return length;
    }
}

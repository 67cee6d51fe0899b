/*
 * An IntentService that uploads the logs for one task per queued intent, one intent at a time on a
 * worker thread. onHandleIntent reads a time window, task id and uuid from the intent and passes
 * them to LogPulseClient.findLogs. That call reports back through three callbacks. onFindFile
 * stores the file count and total size. onStatusChange turns status info into JSON, records it by
 * event code and sends an error report for "logs_find_error". onSuccess hands the found file to
 * upload, which sends it through UploadClient and deletes it whatever the outcome.
 */
package com.qiyukf.module.log;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qiyukf.module.log.entry.FindLogCallback;
import com.qiyukf.module.log.entry.TaskBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 问题日志上传服务，会从日志目录下，查找指定时间段的日志并上传
 */
public class UploadPulseService extends IntentService {
    public static final String THREAD_TAG = "Upload-Pulse";
    public static final String EXTRA_TIME_MILLis_START = "startTime";
    public static final String EXTRA_TIME_MILLis_END = "endTime";
    public static final String EXTRA_TAKSID = "businesslogtaskid";
    public static final String EXTRA_LOG_TYPE = "log_type";
    public static final String EXTRA_HM_NET = "network";
    public static final String UUID = "upload-uuid";

    private final Logger mLogger = LoggerFactory.getLogger(UploadPulseService.class);

    public UploadPulseService() {
        // Names the IntentService worker thread that runs onHandleIntent.
        super(THREAD_TAG);
    }



    /**
     * Copies the TaskBean fields into extras under the keys above. Each call queues one intent,
     * and intents are handled one after another.
     */
    public static void startPulseService(Context context, TaskBean taskBean) {
        Intent intent = new Intent(context, UploadPulseService.class);
        intent.putExtra(EXTRA_TIME_MILLis_START, taskBean.getStartTime());
        intent.putExtra(EXTRA_TIME_MILLis_END, taskBean.getEndTime());
        intent.putExtra(EXTRA_TAKSID, taskBean.getTaskId());
        intent.putExtra(EXTRA_LOG_TYPE, taskBean.getLogType());
        intent.putExtra(EXTRA_HM_NET, taskBean.getNetWork());
        intent.putExtra(UUID, taskBean.getUuid());
        context.startService(intent);
    }


    /**
     * 日志上传
     *
     * @param file    日志文件
     * @param taskId  任务Id
     */
    private void upload(final File file, String taskId, final String uuid, long logSize) {
        mLogger.info("start upload: file={} taskId={}  uuid={}  size={}", file, taskId, uuid, logSize);
        // A null or missing file is only logged: nothing is uploaded and no error report is sent.
        if (file == null || !file.exists()) {
            mLogger.info("upload file is not exit");
            return;
        }
        // All three outcomes delete the file, so a file that fails to upload is not kept for a
        // retry.
        UploadClient.uploadLogs(this, taskId, file, logSize, uuid, new UploadClient.UploadCallback() {
            @Override
            public void onSuccess() {
                mLogger.info("upload is onSuccess");
                if (null != file && file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onFail(int reason) {
                mLogger.info("upload is onFail");
                if (null != file && file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onException(Throwable e) {
                mLogger.info("upload is onException");
                if (null != file && file.exists()) {
                    file.delete();
                }
            }
        });
    }

    private void uploadErrorInfo(String eventCode, String taskId, String uuid, Map<String, String> stateInfoMap) {
        // A null map yields an empty string, but a code with no entry in the map yields null.
        String info = stateInfoMap == null ? "" : stateInfoMap.get(eventCode);
        UploadClient.uploadPulseError(this, taskId, eventCode, uuid, info);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras default to the time of reading, which gives a window of almost zero
        // length ending now.
        long startTime = intent.getLongExtra(EXTRA_TIME_MILLis_START, System.currentTimeMillis());
        long endTime = intent.getLongExtra(EXTRA_TIME_MILLis_END, System.currentTimeMillis());
        final String taskId = intent.getStringExtra(EXTRA_TAKSID);
        final String uuid = intent.getStringExtra(UUID);
        final Map<String, String> stateInfoMap = new HashMap<>();
        // One-element arrays let the anonymous callback change values that it must capture as
        // final locals.
        final int[] fileCount = { 0 };
        final long[] fileSize = { 0 };

        LogPulseClient.findLogs(taskId, startTime, endTime, new FindLogCallback() {
            @Override
            public void onSuccess(File file) {
                // The size passed on is what onFindFile last stored, or 0 if findLogs has not
                // called it before onSuccess.
                upload(file, taskId, uuid, fileSize[0]);
            }

            @Override
            public void onStatusChange(final String eventCode, final Map<String, String> infoMap) {
                try {
                    infoMap.put("uuid", uuid);
                    JSONObject json = new JSONObject();
                    if (infoMap != null && infoMap.size() > 0) {
                        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                            json.put(entry.getKey(), entry.getValue());
                        }
                    }
                    final String jsonValue = json.toString();
                    // A later event with the same code replaces the earlier JSON in the map.
                    stateInfoMap.put(eventCode, jsonValue);
                    android.util.Log.i("UploadPulseService", "onStatusChange status={}, infoMap={}" + jsonValue);
                    mLogger.info("onStatusChange status={}, infoMap={}", eventCode, jsonValue);
                    // Only this event code sends an error report; other events are just logged and
                    // recorded.
                    if (eventCode.equals("logs_find_error")) {
                        uploadErrorInfo(eventCode, taskId, uuid, stateInfoMap);
                    }
                } catch (JSONException e) {
                    mLogger.info("onStatusChange JSONException e={}", e + "");
                    android.util.Log.i("UploadPulseService", "onStatusChange JSONException e={}" + e);
                    // The message is stored under "json_exception" first, because uploadErrorInfo
                    // reads the info from the map by that key.
                    stateInfoMap.put("json_exception", "put info error: json exception" + e);
                    uploadErrorInfo("json_exception", taskId, uuid, stateInfoMap);
                }

            }

            @Override
            public void onFindFile(int size, long fileTotalSize) {
                fileCount[0] = size;
                fileSize[0] = fileTotalSize;
            }
        });
    }

    private boolean networkCanUpload(String networkWay) {
        return true;
    }
}

/*
 * Uploads a gathered log file and reports the result to the log service. uploadLogs copies the
 * file into FileStorage, sends the copy as a file attachment through the NIM MsgService and, on
 * success, hands the returned URL to uploadSuccess; failures go to uploadPulseError. Both report
 * methods call LogUploadService.reportUploadResult on a new thread, and only uploadSuccess relays
 * that outcome to the UploadCallback. sign builds an MD5 signature over a parameter map, and
 * getResponseResult reads a result field from a JSON reply.
 */
package com.qiyukf.module.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;
import com.qiyukf.unicorn.api.LogUploadService;

import app.crypto.Md5Util;
import fileutil.FileOps;
import fileutil.FileSizeFormat;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadClient {

    private static Logger mLogger = LoggerFactory.getLogger("UploadClient");

    /**
     * Returns the string stored under result; if resp is not valid JSON or lacks the key, the
     * exception text is returned instead.
     */
    private static String getResponseResult(String resp) {
        try {
            JSONObject jsonObject = new JSONObject(resp);

            return (String) jsonObject.get("result");

        } catch (JSONException e) {
            return String.valueOf(e);
        }

    }

    /**
     * Removes any sign entry from params, which changes the caller's map, then concatenates only
     * the values, ordered by sorted key with null as an empty string, appends appSecret and
     * returns the uppercase hex MD5. Example: {b=2, a=1} with secret s hashes the text 12s.
     * Returns null for a null map or a hashing failure.
     */
    private static String sign(Map<String, String> params, String appSecret) {

        if (params == null) {
            return null;
        }
        params.remove("sign");
        StringBuilder query = new StringBuilder();
        //keySet是无序的
        if (!params.isEmpty()) {
            Set<String> keys = params.keySet();
            List<String> list = new ArrayList<>(keys);
            Collections.sort(list);
            for (String key : list) {
                Object value = params.get(key);
                if (value == null) value = "";
                query.append(value);
            }
        }
        query.append(appSecret);
        byte[] bytes;
        try {
            String hashKey = query.toString();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(hashKey.getBytes("utf-8"));
            // digest with an empty array adds no bytes, so the hash covers only the text passed to
            // update.
            bytes = messageDigest.digest("".getBytes("utf-8"));
            String result = "";
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < bytes.length; i++) {
                // & binds tighter than |, so the byte is masked to 0..255 and ORed with
                // 0xFFFFFF00, giving eight hex digits, of which substring(6) keeps the last two.
                // Example: byte 0x0A gives ffffff0a and then 0a, keeping the leading zero.
                String hex = Integer.toHexString(0xFF & bytes[i] | 0xFFFFFF00).substring(6);
                result += hex;
            }

            return result.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Exceptions thrown here, a copy result of -1 and a non-200 send code lead to uploadPulseError;
     * the latter two also notify a non-null callback. Only code 200 continues to
     * uploadSuccess.
     */
    public static void uploadLogs(final Context context, final String businessLogTaskId, File logFile, final long fileSize, final String uuid, final UploadCallback callback) {
        try {
            final String path = logFile.getPath();
            mLogger.info("upload file path={}", path);
            // The copy is named from Md5Util.md5File of the path plus the original extension and
            // placed in the file storage area.
            String fileName =  Md5Util.md5File(path) + "." + FileSizeFormat.getExtension(path);
            String newPath = FileStorage.getWritePath(fileName, StorageType.TYPE_FILE);

            long copyResult = FileOps.copyFile(path, newPath);

            // FileOps.copyFile signals failure with -1; any other value is treated as success.
            if(copyResult !=-1){
                File encodeFile = new File(newPath);
                FileAttachment attachment = new FileAttachment();
                attachment.setPath(encodeFile.getPath());
                attachment.setSize(encodeFile.length());
                attachment.setDisplayName(encodeFile.getName());

                NIMClient.getService(MsgService.class).sendFile(attachment)
                        .setCallback(new RequestCallbackWrapper<FileAttachment>() {
                            @Override
                            public void onResult(int code, FileAttachment result, Throwable exception) {

                                if (code == 200) {

                                    mLogger.info("upload file to nos success");
                                    String fileUrl = result.getUrl();
                                    uploadSuccess(context,businessLogTaskId,fileUrl,fileSize,uuid,callback);
                                } else {

                                    mLogger.info("upload file to nos error code={}",code);
                                    uploadPulseError(context,businessLogTaskId,"upload_error",uuid,"upload file to nos error code=" + code);
                                    if (callback != null) {
                                        callback.onFail(code);
                                    }
                                }
                            }
                        });
            }else {
                mLogger.info("upload file copy file error");
                uploadPulseError(context,businessLogTaskId,"upload_error",uuid,"upload file copy file error");
                if (callback != null) {
                    callback.onException(new Exception("upload file copy file error"));
                }
            }


        } catch (Exception e) {
            Log.i("UploadClient","upload file catch e:" + e);
            mLogger.info("upload file catch e={}",String.valueOf(e));
            uploadPulseError(context,businessLogTaskId,"upload_error",uuid,"upload file catch e" + e);
        }


    }

    /**
     * Reports a failed upload with size 0 and an empty sender id on a new thread, so the caller is
     * not blocked; the outcome is only logged and reaches no UploadCallback.
     */
    public static void uploadPulseError(final Context context, String businessLogTaskId, final String status, final String uuid, final String msg) {

        final String businesslogtaskid = businessLogTaskId;

        new Thread(new Runnable() {
            @Override
            public void run() {

                final String senderId = "";
                mLogger.info("uploadFail,status = {},exception = {}",status,msg);
                // Joins brand and release with $$; for example, brand X and release 13 give X$$13.
                String os = Build.BRAND + "$$" + Build.VERSION.RELEASE;
                LogUploadService.reportUploadResult(senderId, uuid, 0L, os, status, msg, businesslogtaskid, new RequestCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        mLogger.info("uploadPulseError is success");
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        mLogger.error("uploadPulseError is error errorCode={}",errorCode);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        mLogger.error("uploadPulseError is exception", exception);
                    }
                });
            }
        }).start();



    }

    /**
     * The "finish" report runs on a new thread. calback may be null, as uploadLogs accepts.
     */
    private static void uploadSuccess(final Context context, String businessLogTaskId,final String fileUrl, final long fileSize, final String uuid, final UploadCallback calback) {

        final String businesslogtaskid = businessLogTaskId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String senderId = "";
                String os = Build.BRAND + "$$" + Build.VERSION.RELEASE;
                mLogger.info("uploadSuccess,businesslogtaskid = {},fileUrl = {}",businesslogtaskid,fileUrl);
                // Reports status finish with the file size from uploadLogs and an empty message,
                // then maps the report's success, failure code or exception to the matching
                // callback method.
                LogUploadService.reportUploadResult(senderId, uuid, fileSize, os, "finish", "", businesslogtaskid, new RequestCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        if (calback != null) {
                            calback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (calback != null) {
                            calback.onFail(errorCode);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {

                        if (calback != null) {
                            calback.onException(exception);
                        }
                    }
                });
            }
        }).start();

    }


    /**
     * Receives the final outcome of uploadLogs: onSuccess after the finish report succeeds, onFail
     * with either the send code or the report's error code, and onException for a copy failure or
     * a report exception.
     */
    public interface UploadCallback {
        public void onSuccess();
        public void onFail(int errorCode);
        public void onException(Throwable e);
    }


}

/*
 * Configures logback for the app and gathers its log files for upload. configLog must run first:
 * it fills the static directory paths, process name, encryption flag and key that getAppApender
 * and findLogs read. It then resets the logger context and installs a rolling file appender that
 * writes a live .txt file in private storage and hourly archives in the compress directory, plus a
 * logcat appender when show is true. findLogs later selects archives, NIM SDK logs and the live
 * file by time range, compresses them into one .zip and reports progress, counts and the result
 * through a FindLogCallback.
 */
package com.qiyukf.module.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import com.qiyukf.module.log.core.rolling.AsyncRollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import com.qiyukf.module.log.core.rolling.helper.EncodeCompressor;
import com.qiyukf.module.log.encrypt.EncodePatternLayoutEncoder;
import com.qiyukf.module.log.encrypt.utils.LogCommon;
import com.qiyukf.module.log.entry.FindLogCallback;
import util2.AppUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogPulseClient {

    static Logger mLogger = LoggerFactory.getLogger("LogPulseClient");

    private static final String LOGFILE = ".txt";
    private static final String LOGFILE_GZ = ".zip";
    /**
     * Set by configLog; when true, output also goes to logcat and the root level is TRACE.
     */
    static boolean mShowLogCat = false;
    /**
     * Private app directory, ending in a separator, that holds the live app_log text file; set by
     * configLog.
     */
    private static String REAL_TIME_LOG_DIR;
    /**
     * Ends with a separator, because paths are built by plain concatenation such as
     * COMPRESS_LOG_DIR + "app_log".
     */
    private static String COMPRESS_LOG_DIR;
    private static String POLICY_DIR;
    /**
     * Empty when external storage is unavailable, which makes findLogs skip NIM logs.
     */
    private static String NIM_LOG_DIR;
    /**
     * Default used in file names until configLog replaces it with AppUtil.getChannelName.
     */
    private static String mProcessName = "main";
    private static final String PUB_KEY_NAME = "encode_public_key";
    /**
     * Records whether getCompressLogsDir chose external storage.
     */
    private static boolean SAVE_ON_SDCARD;

    public static void configLog(Context context, boolean encrypt, boolean show, String desKey) {
        try {
            // 进程名
            mProcessName = AppUtil.getChannelName(context);

            // These fields must be assigned before getAppApender runs, because it builds its file
            // paths from the directories and the process name.
            LogPulseClient.mDoEncryption = encrypt;
            LogPulseClient.mShowLogCat = show;
            LogPulseClient.mDesKey = desKey;
            LogPulseClient.COMPRESS_LOG_DIR = getCompressLogsDir(context);
            LogPulseClient.REAL_TIME_LOG_DIR = context.getDir("logs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
            LogPulseClient.NIM_LOG_DIR = getNimLogDir(context);
            Log.i("LogPulseClient PATH:",REAL_TIME_LOG_DIR);

            POLICY_DIR = COMPRESS_LOG_DIR + "log_policy_dir";

            initRsaKey(context);

            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            // reset drops the appenders and levels of any earlier configuration, so calling
            // configLog again does not duplicate output.
            loggerContext.reset();
            AsyncRollingFileAppender appApender = getAppApender(loggerContext, encrypt);

            ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory
                    .getLogger(Logger.ROOT_LOGGER_NAME);


            // With show the root level is TRACE; otherwise getLogLevel picks it, and its fixed
            // value 2 maps to INFO below, as do unknown values.
            if (show) {
                root.setLevel(Level.TRACE);
            } else {
                int level = getLogLevel();
                switch (level) {
                    case 0:
                        root.setLevel(Level.TRACE);
                        break;
                    case 1:
                        root.setLevel(Level.DEBUG);
                        break;
                    case 2:
                        root.setLevel(Level.INFO);
                        break;
                    case 3:
                        root.setLevel(Level.WARN);
                        break;
                    case 4:
                        root.setLevel(Level.ERROR);
                        break;
                    default:
                        root.setLevel(Level.INFO);
                        break;
                }
            }
            root.addAppender(appApender);
            if (show) {
                PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
                logcatEncoder.setContext(loggerContext);
                logcatEncoder.setPattern("[%-5level] %d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] [%logger{36}] - %msg%n");
                logcatEncoder.start();
                LogcatAppender logcatAppender = new LogcatAppender();
                logcatAppender.setContext(loggerContext);
                logcatAppender.setEncoder(logcatEncoder);
                logcatAppender.start();
                root.addAppender(logcatAppender);
            }

        } catch (Throwable t) {
            Log.i("LogPulseClient", "config log is error",t);
            mLogger.error("config log is error", t);
        }
        mLogger.info("config log is success");
    }

    /**
     * Collects three groups of files: hourly archives whose name time lies in [logStartTime,
     * logEndTime], non-empty NIM logs whose names start with nim_sdk regardless of time, and
     * non-empty live .txt files only when the start of the current hour lies in the range. Status
     * logs_finding is reported first, the counts go to onFindFile, then the files are compressed
     * into a new UUID-named .zip in COMPRESS_LOG_DIR that is passed to onSuccess; otherwise
     * logs_find_error is reported.
     */
    public static void findLogs(String taskId, long logStartTime, long logEndTime, FindLogCallback callback) {
        mLogger.info("start find log");
        reportState("logs_finding", taskId, null, callback);
        List<File> appLogs = new ArrayList<>();
        List<File> appTxtLogs = new ArrayList<>();
        try {
            File appDir = new File(COMPRESS_LOG_DIR + "app_log");
            if (appDir.exists()) {

                File[] appChilds = appDir.listFiles();
                if (appChilds != null && appChilds.length > 0) {
                    mLogger.info("appDir size = {}", appChilds.length);
                    for (File logFile : appChilds) {
                        String fileName = logFile.getName();
                        // Archive names begin with their hour in yyyy-MM-dd-HH form, as set by the
                        // rolling pattern in getAppApender.
                        if (logInSection(fileName, logStartTime, logEndTime, "yyyy-MM-dd-HH")) {
                            appLogs.add(logFile);
                        }
                    }
                } else {
                    mLogger.info("appDir null");
                }
            } else {
                mLogger.info("appDir null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        File nimDir = new File(NIM_LOG_DIR);

        if (!TextUtils.isEmpty(NIM_LOG_DIR) && nimDir.exists()) {
            File[] nimChilds = nimDir.listFiles();
            if (nimChilds != null && nimChilds.length > 0) {
                for (File nimLogFile : nimChilds) {
                    if (nimLogFile.length() > 0) {
                        if (nimLogFile.getName().startsWith("nim_sdk")) {
                            appLogs.add(nimLogFile);
                        }
                    }
                }
            } else {
                mLogger.info("nim log is null");
            }
        } else {
            mLogger.info("nim log is null");
        }

        // The live file covers the current hour, which has not been rolled yet, so it is included
        // only if that hour's start, found by zeroing minutes, seconds and milliseconds, falls in
        // the range. Example: at 10:37 hourStart is 10:00, so a range ending at 10:15 includes it
        // and one ending at 09:59 does not.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long hourStart = calendar.getTimeInMillis();

        if (hourStart >= logStartTime && hourStart <= logEndTime) {
            File appTxt = new File(REAL_TIME_LOG_DIR + "app_log");
            if (appTxt.exists()) {
                File[] appTxtChilds = appTxt.listFiles();
                if (appTxtChilds != null && appTxtChilds.length > 0) {
                    int txtLen = appTxtChilds.length;
                    Log.i("UploadClient","appTxtChilds size " + txtLen);

                    mLogger.info("appTxtChilds size = {}", txtLen);

                        for(File reFile:appTxtChilds) {
                            String txtName = reFile.getName();
                            if (txtName.endsWith(LOGFILE) && reFile.length() > 0) {
                                appTxtLogs.add(reFile);
                            }
                        }
                } else {
                    Log.i("UploadClient","appTxtChilds null");
                    mLogger.info("appTxtChilds null");
                }
            }else {
                Log.i("UploadClient","appTxtChilds null");
                mLogger.info("appTxtChilds null");
            }
        }



        reportFoundSize(appLogs,appTxtLogs , callback);
        File logFile;
        try {
            UUID uuid = UUID.randomUUID();
            String filePath = COMPRESS_LOG_DIR + uuid.toString() + LOGFILE_GZ;
            // 混合压缩
            EncodeCompressor encodeCompressor = new EncodeCompressor();

            // Both lists are passed to the same target path; each call is skipped when its list is
            // empty.
            if (appLogs.size() > 0) {
                Log.i("UploadClient","encode zip files size is " + appLogs.size());
                mLogger.info("encode zip files size is {}", appLogs.size());
                encodeCompressor.mixCompressList(appLogs, filePath, mZipKey, mEncodeZipKey, mDesKey);
            }else {
                Log.i("UploadClient","encode zip error files  is not exist");
                mLogger.info("encode zip error files  is not exist");
            }

            if(appTxtLogs.size() > 0) {
                Log.i("UploadClient","encode txtFiles files size is" + appTxtLogs.size());
                mLogger.info("encode txtFiles files size is {}", appTxtLogs.size());
                encodeCompressor.mixCompressList(appTxtLogs, filePath, mZipKey, mEncodeZipKey, mDesKey);
            }else {
                Log.i("UploadClient","encode txtFiles error files  is not exist");
                mLogger.info("encode txtFiles error files  is not exist");
            }
            logFile = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap<>();
            Log.i("UploadClient","find files error:" + e);
            map.put("findLogsError", "find files error:" + e);
            reportState("logs_find_error", taskId, map, callback);
            return;
        }

        // With both lists empty nothing is written, so the newly named file does not exist and
        // this error path is taken.
        if (!logFile.exists()) {
            Map<String, String> map = new HashMap<>();
            map.put("findLogsError", "find files error: file not exist");
            reportState("logs_find_error", taskId, map, callback);
            return;
        }

        callback.onSuccess(logFile);
    }

    static boolean mDoEncryption;
    private static String mDesKey = null;

    private static String mZipKey = null;
    private static String mEncodeZipKey = null;
    /**
     * Builds the file appender: the encoder writes the app_log pattern and encrypts when encrypt
     * is true, and the time-based policy rolls the live file in REAL_TIME_LOG_DIR/app_log into an
     * archive under COMPRESS_LOG_DIR/app_log named after the hour and the process. The policy is
     * given its parent and started before the appender starts, because the appender uses it.
     */
    private static AsyncRollingFileAppender getAppApender(LoggerContext loggerContext, boolean encrypt) {

        EncodePatternLayoutEncoder appEncoder = new EncodePatternLayoutEncoder();
        appEncoder.setContext(loggerContext);
        appEncoder.setDoEncryption(encrypt);
        appEncoder.setPattern("[%-5level] %d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] [%logger{36}] - %msg%n");
        appEncoder.setLogType("app_log");
        appEncoder.start();

        final AsyncRollingFileAppender appAppender = new AsyncRollingFileAppender<>();
        appAppender.setAppend(true);
        // 配置按小时滚动生产文件
        final TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy<>();
        rollingPolicy.setFileNamePattern(COMPRESS_LOG_DIR + "app_log"+ File.separator + "%d{yyyy-MM-dd-HH}_" + mProcessName + ".applog.zip");
        // 日志最多保存14天
        rollingPolicy.setMaxHistory(24 * 7 * 2);
        // 绑定到appAppender
        rollingPolicy.setParent(appAppender);
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.start();
        appAppender.setContext(loggerContext);
        appAppender.setFile(REAL_TIME_LOG_DIR+ "app_log" + File.separator + mProcessName + ".applog.txt");
        appAppender.setRollingPolicy(rollingPolicy);
        appAppender.setEncoder(appEncoder);
        appAppender.start();

        return appAppender;
    }

    private static int getLogLevel() {
        return 2;
    }

    /**
     * Prefers <external files dir>/com.qiyukf.unicorn/logs/ when external storage is mounted and
     * the external files dir is available; otherwise it falls back to the private logs_zip
     * directory. Either result ends in a separator.
     */
    public static String getCompressLogsDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (file == null) {
                SAVE_ON_SDCARD = false;
                return context.getDir("logs_zip", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
            } else {
                String sdcardPath = file.getAbsolutePath() + "/" + SDK_ROOT_DIRECTORY_NAME;
                SAVE_ON_SDCARD = true;
                return sdcardPath + "logs" + File.separator;
            }
        } else {
            SAVE_ON_SDCARD = false;
            return context.getDir("logs_zip", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
        }
    }

    /**
     * Uses the same external base as getCompressLogsDir but the log subfolder, and returns an
     * empty string instead of a private fallback.
     */
    public static String getNimLogDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (file == null) {
                return "";
            } else {
                String sdcardPath = file.getAbsolutePath() + "/" + SDK_ROOT_DIRECTORY_NAME;
                return sdcardPath + "log" + File.separator;
            }
        } else {
            return "";
        }
    }


    private static final String SDK_ROOT_DIRECTORY_NAME = "com.qiyukf.unicorn/";
    private static void initRsaKey(Context context) {
    }

    /**
     * Reads the encode_public_key entry from the application's manifest meta-data; any failure,
     * including absent meta-data, yields null.
     */
    private static String getRsaPubKey(Context context) {

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(PUB_KEY_NAME);
        } catch (Throwable t) {

            t.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the name up to its last underscore as the time, parses it with pattern and keeps the
     * file when that time is inside the closed range [startTime, endTime]. A name without an
     * underscore makes substring throw, and that or any other exception returns false.
     */
    private static boolean logInSection(String fileName, long startTime, long endTime, String pattern) {
        boolean flag = true;

        try {

            String times = fileName.substring(0, fileName.lastIndexOf("_"));
            long logTime = LogCommon.getTimeMillis(times, pattern);

            if (logTime < startTime || logTime > endTime) {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Counts the files in both lists and sums their sizes in whole kilobytes, truncated per file:
     * files of 1500 and 2600 bytes give 1 + 2 = 3 KB. onFindFile is called only when at least one
     * list has files.
     */
    private static void reportFoundSize(List<File> appLogs, List<File> appTxtLogs, FindLogCallback callback) {

        int totalFileCount = 0;
        long totalFileSize = 0;
        Map<String, Object> values = new HashMap<String, Object>();

        if ((appLogs != null && appLogs.size() != 0)||(appTxtLogs != null && appTxtLogs.size() != 0)) {

            if (appLogs != null && appLogs.size() > 0) {
                for (File file : appLogs) {
                    totalFileCount++;
                    long length = file.length() / 1024;
                    totalFileSize += length;
                    mLogger.info("号脉文件：{},length={}", file.getName(), length);
                }
            }

            if(appTxtLogs != null && appTxtLogs.size() > 0) {
                for (File txtFile : appTxtLogs) {
                    totalFileCount++;
                    long length = txtFile.length() / 1024;
                    totalFileSize += length;
                    mLogger.info("号脉文件：{},length={}", txtFile.getName(), length);
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("files length = ").append(totalFileCount).append(" fileSize = ").append(totalFileSize).append("kb");
            callback.onFindFile(totalFileCount, totalFileSize);
        }

    }

    /**
     * Adds taskId and a yyyy-MM-dd HH:mm:ss time to map, creating the map when it is null, and
     * passes it with status to onStatusChange; a map from the caller is modified in place. When
     * taskId or status is empty, only a log line is written and the callback is not called.
     */
    public static void reportState(String status, String taskId, Map<String, String> map, FindLogCallback callback) {
        if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(status)) {
            long currentTime = System.currentTimeMillis();
            if (map == null) {
                map = new HashMap<>();
            }
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeStr = timeFormat.format(calendar.getTime());
                map.put("taskId", taskId);
                map.put("time", timeStr);
            } catch (Exception e) {
                mLogger.info("reportState error :{}", e);
                map.put("taskId", taskId);
                map.put("currentTime", currentTime + "");
            }

            callback.onStatusChange(status, map);
            mLogger.info("reportState " + " status={}", status);
        } else {
            mLogger.info("reportState error ,taskId={},status={}", taskId, status);
        }
    }
}

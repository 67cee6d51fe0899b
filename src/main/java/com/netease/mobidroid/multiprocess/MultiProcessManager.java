/*
 * Decides per message whether it must be relayed to the main process. When DAConfig enables
 * multi-process mode and the caller runs elsewhere, it creates one MultiProcessClient on first use
 * and hands the message to it. A true result tells the caller the message was taken and should not
 * be handled locally.
 */
package com.netease.mobidroid.multiprocess;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;

import com.netease.mobidroid.DAConfig;

public class MultiProcessManager {

    private MultiProcessClient mClient;

    public static MultiProcessManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取进程名
     */
    private String getProcessName(Context context) {
        // Finds this pid among the running app processes. Returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    public boolean handleMsg(Context context, Message message) {
        if (DAConfig.getInstance().isEnableMultiProcess()) {
            if (!isMainProcess(context)) {
                // The client is created once and stays bound with the context from the first call.
                if (mClient == null) {
                    mClient = new MultiProcessClient(context);
                }
                mClient.sendMsg(message);
                return true;
            }
        }
        return false;
    }

    public boolean isMainProcess(Context context) {
        // The default main process name equals the package name. For example, "com.example" vs
        // "com.example:push" gives false. A null process name also gives false, so an unmatched
        // pid counts as a sub process.
        return context.getPackageName().equals(getProcessName(context));
    }

    private static class SingletonHolder {
        private static MultiProcessManager INSTANCE = new MultiProcessManager();
    }
}

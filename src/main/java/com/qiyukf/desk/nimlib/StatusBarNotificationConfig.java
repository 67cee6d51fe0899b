package com.qiyukf.desk.nimlib;

import android.app.Activity;

import java.io.Serializable;

/**
 * 新消息通知栏提醒配置
 */
public class StatusBarNotificationConfig implements Serializable {

    public String contentTitle;

    public int notificationSmallIconId;

    public String notificationSound;

    public boolean ring = true;

    public boolean vibrate = true;

    public Class<? extends Activity> notificationEntrance;

    /**
     * 免打扰：开关与起止时间("HH:mm")
     */
    public boolean downTimeToggle;

    public String downTimeBegin;

    public String downTimeEnd;
}

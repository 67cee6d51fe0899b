/*
 * Plain serializable holder of three public message flags. All three default to true.
 */
package com.qiyukf.desk.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * 自定义消息配置
 */
public class CustomMessageConfig implements Serializable {
    public CustomMessageConfig() {
    }

    public boolean enableHistory = true;

    public boolean enableRoaming = true;

    public boolean enableSelfSync = true;
}

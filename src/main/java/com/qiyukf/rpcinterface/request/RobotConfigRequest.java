package com.qiyukf.rpcinterface.request;

/**
 * A robot's welcome message, sent to /robot/api/setting/welcome/setCfg. Only the channel of the
 * robot's type is set; the others stay null and are left out of the JSON.
 */
public class RobotConfigRequest {

    private long robotId;
    private TypeContent web;
    private TypeContent sdk;
    private TypeContent wx;
    private TypeContent wxkf;
    private TypeContent baidu;
    private TypeContent weimob;
    private TypeContent xiaohongshu;

    public void setRobotId(long robotId) {
        this.robotId = robotId;
    }

    public void setWeb(TypeContent web) {
        this.web = web;
    }

    public void setSdk(TypeContent sdk) {
        this.sdk = sdk;
    }

    public void setWx(TypeContent wx) {
        this.wx = wx;
    }

    public void setWxkf(TypeContent wxkf) {
        this.wxkf = wxkf;
    }

    public void setBaidu(TypeContent baidu) {
        this.baidu = baidu;
    }

    public void setWeimob(TypeContent weimob) {
        this.weimob = weimob;
    }

    public void setXiaohongshu(TypeContent xiaohongshu) {
        this.xiaohongshu = xiaohongshu;
    }

    public static class TypeContent {
        private String content;

        public void setContent(String content) {
            this.content = content;
        }
    }
}

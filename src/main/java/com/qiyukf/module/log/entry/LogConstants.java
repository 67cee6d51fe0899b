/*
 * Log type names and the status strings for the find-and-upload flow of logs.
 */
package com.qiyukf.module.log.entry;

public interface LogConstants {
    //类型
    String APP_LOG = "app_log";    //APP日志
    /**
     * These four values are matched as logger-name prefixes in EncodePatternLayoutEncoder, which
     * drops those events when a log type is set.
     */
    String LBS_LOG = "lbs_log";
    String AGENT_LOG = "agent_log";
    String EVENT_LOG = "event_log";
    String NET_LOG = "RPC";

    //找日志状态回调
    String FIND_START = "start";      //开始找日志
    String FIND_CMD_SEND = "cmd_send";    //命令发送
    String FIND_CMD_GET = "cmd_get";      //收到指令
    String FIND_FINDDING = "logs_finding";    //开始找日志
    String FIND_ERROR = "logs_find_error";       //找日志失败
    String FIND_JSON_EXCEPTION = "json_exception";   //json格式异常（发生这个由WEB端检查）
    String UPLOAD_LOG_FIND = "logs_found";       //找到日志
    String UPLOAD_UP_BEGIN = "upload_begin";     //开始服务器上传
    String UPLOAD_UP_ERROR = "upload_error";     //上传失败
    String UPLOAD_FINISH = "finish";           //上传完成
}

package com.qiyukf.module.log.entry;

/**
 * One log upload task: the time range of the logs to find, the task and upload ids, the log type
 * and the network it may upload on.
 */
public class TaskBean {

    private final long startTime;
    private final long endTime;
    private final String taskId;
    private final String logType;
    private final String netWork;
    private final String uuid;

    public TaskBean(long startTime, long endTime, String taskId, String logType, String netWork, String uuid) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.taskId = taskId;
        this.logType = logType;
        this.netWork = netWork;
        this.uuid = uuid;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getLogType() {
        return logType;
    }

    public String getNetWork() {
        return netWork;
    }

    public String getUuid() {
        return uuid;
    }
}

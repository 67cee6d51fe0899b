/*
 * Wraps a call-out record reply: a session id and a nested record object whose only field is a
 * task detail id.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallOutRecordDetailResponse implements Serializable {

    @SerializedName("sessionId")
    private long sessionId;

    /**
     * Gson leaves this null when the key is absent, so check getTaskDetailRecord before calling
     * getTaskDetailId.
     */
    @SerializedName("taskDetailRecord")
    private TaskDetailRecord taskDetailRecord;

    public long getSessionId() {
        return sessionId;
    }

    public TaskDetailRecord getTaskDetailRecord() {
        return taskDetailRecord;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTaskDetailRecord(TaskDetailRecord taskDetailRecord) {
        this.taskDetailRecord = taskDetailRecord;
    }

    /**
     * Declared static so that Gson can create it without an enclosing instance.
     */
    public static class TaskDetailRecord implements Serializable {
        @SerializedName("taskDetailId")
        private long taskDetailId;

        public long getTaskDetailId() {
            return taskDetailId;
        }

        public void setTaskDetailId(long taskDetailId) {
            this.taskDetailId = taskDetailId;
        }
    }
}

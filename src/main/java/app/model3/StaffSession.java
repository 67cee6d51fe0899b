/*
 * Records one staff assignment within a session as read from JSON: record id, session id, staff id
 * and name, status code, creation time and remarks. The class has only getters, so after parsing
 * these values are read-only for callers.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

public class StaffSession implements JsonBean {
    @JsonField("createtime")
    private long createtime;
    @JsonField("id")
    private long id;
    @JsonField("remarks")
    private String remarks;
    @JsonField("sessionId")
    private long sessionId;
    @JsonField("staffId")
    private long staffId;
    @JsonField("staffName")
    private String staffName;
    @JsonField("status")
    private int status;

    public long getCreatetime() {
        return this.createtime;
    }

    public long getId() {
        return this.id;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public long getStaffId() {
        return this.staffId;
    }

    public String getStaffName() {
        return this.staffName;
    }

    public int getStatus() {
        return this.status;
    }
}

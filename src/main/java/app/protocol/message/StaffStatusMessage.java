/*
 * Holds a staff status report under ServiceCommand 12: the staff id, a status code, an optional
 * extension value, a timestamp, a version and a fromType string. Values pass through setters and
 * getters unchanged except statusExt, which is kept boxed so it can be absent.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(12)
public class StaffStatusMessage extends CommandAttachment {
    /**
     * Three status codes are declared; an unset status reads 0, which matches none of them.
     */
    public static final int OFFLINE = 2;
    public static final int ONLINE = 1;
    public static final int REST = 3;

    @FieldAlias("fromType")
    private String fromType;

    @FieldAlias("staffid")
    private long staffId;

    @FieldAlias("status")
    private int status;

    @FieldAlias("statusExt")
    private Integer statusExt;

    @FieldAlias("timestamp")
    private long timeStamp;

    @FieldAlias("version")
    private int version;

    public String getFromType() {
        return fromType;
    }

    public long getStaffId() {
        return staffId;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusExt() {
        // Unboxing null would throw, so an absent statusExt is reported as 0, while a stored 5
        // returns 5.
        return statusExt == null ? 0 : statusExt;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getVersion() {
        return version;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusExt(Integer statusExt) {
        this.statusExt = statusExt;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

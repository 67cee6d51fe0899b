/*
 * Holds a single staff id, tagged "staffid", under ServiceCommand 8; the long reads 0 until set.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(8)
public class StaffIdMessage extends CommandAttachment {
    @FieldAlias("staffid")
    private long staffId;

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }
}

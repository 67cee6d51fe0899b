/*
 * Gathers group, session and staff ids, a remarks string and an int type under ServiceCommand 91
 * through setters only; nothing in this class reads them back. Unset longs and the type stay 0,
 * and remarks stays null.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(91)
public class SessionGroupMessage extends CommandAttachment {
  @FieldAlias("groupid")
  private long groupid;

  @FieldAlias("remarks")
  private String remarks;

  @FieldAlias("sessionid")
  private long sessionid;

  @FieldAlias("staffid")
  private long staffid;

  @FieldAlias("type")
  private int type;

  public void setGroupid(long groupid) {
    this.groupid = groupid;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public void setSessionid(long sessionid) {
    this.sessionid = sessionid;
  }

  public void setStaffid(long staffid) {
    this.staffid = staffid;
  }

  public void setType(int type) {
    this.type = type;
  }
}

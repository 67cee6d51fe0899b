/*
 * Holds session, staff and user ids, a session type string and a timestamp under ServiceCommand
 * 53, each with a plain getter and setter that store values unchanged. The numeric fields are
 * primitive longs, so an unset one reads 0 rather than null; sessiontype is the only field that
 * can be null.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(53)
public class SessionStatusMessage extends CommandAttachment {

  @FieldAlias("sessionid")
  private long sessionid;

  @FieldAlias("sessiontype")
  private String sessiontype;

  @FieldAlias("staffid")
  private long staffid;

  @FieldAlias("timestamp")
  private long timestamp;

  @FieldAlias("userid")
  private long userid;

  public long getSessionid() {
    return sessionid;
  }

  public String getSessiontype() {
    return sessiontype;
  }

  public long getStaffid() {
    return staffid;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public long getUserid() {
    return userid;
  }

  public void setSessionid( long sessionid ) {
    this.sessionid = sessionid;
  }

  public void setSessiontype( String sessiontype ) {
    this.sessiontype = sessiontype;
  }

  public void setStaffid( long staffid ) {
    this.staffid = staffid;
  }

  public void setTimestamp( long timestamp ) {
    this.timestamp = timestamp;
  }

  public void setUserid( long userid ) {
    this.userid = userid;
  }
}

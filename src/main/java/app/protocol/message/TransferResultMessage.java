/*
 * Sets an int result and a long transfer id under ServiceCommand 93 through setters only; both
 * start at 0, and no getter exists here.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(93)
public class TransferResultMessage extends CommandAttachment {
  @FieldAlias("result")
  private int result;

  @FieldAlias("transferid")
  private long transferid;

  public void setResult(int result) {
    this.result = result;
  }

  public void setTransferid(long transferid) {
    this.transferid = transferid;
  }
}

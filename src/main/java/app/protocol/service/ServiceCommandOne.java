/*
 * Reuses InfoCommand with no added members, registered through ResponseID as service 101, command
 * "1".
 */
package app.protocol.service;

import app.protocol.response.InfoCommand;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(service = 101, command = "1")
public class ServiceCommandOne extends InfoCommand {
}

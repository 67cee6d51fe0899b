/*
 * Reuses DetailCommand with no added members, registered through ResponseID as service 101,
 * command "2".
 */
package app.protocol.service;

import app.protocol.response.DetailCommand;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(service = 101, command = "2")
public class ServiceCommandTwo extends DetailCommand {
}

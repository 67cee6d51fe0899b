/*
 * Reuses ExtendedDetailCommand with no added members, registered through ResponseID as service
 * 101, command "3".
 */
package app.protocol.service;

import app.protocol.response.ExtendedDetailCommand;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(service = 101, command = "3")
public class ServiceCommandThree extends ExtendedDetailCommand {
}

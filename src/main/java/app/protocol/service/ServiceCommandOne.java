package app.protocol.service;

import app.protocol.response.InfoCommand;
import command.Command;

/**
 * Registered as service 101, command "1"; adds nothing to InfoCommand.
 */
@Command(service = 101, command = "1")
public class ServiceCommandOne extends InfoCommand {
}

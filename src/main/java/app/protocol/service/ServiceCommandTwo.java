package app.protocol.service;

import app.protocol.response.DetailCommand;
import command.Command;

/**
 * Registered as service 101, command "2"; adds nothing to DetailCommand.
 */
@Command(service = 101, command = "2")
public class ServiceCommandTwo extends DetailCommand {
}

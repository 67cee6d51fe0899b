package app.protocol.service;

import app.protocol.response.ExtendedDetailCommand;
import command.Command;

/**
 * Registered as service 101, command "3"; adds nothing to ExtendedDetailCommand.
 */
@Command(service = 101, command = "3")
public class ServiceCommandThree extends ExtendedDetailCommand {
}

package app.protocol.response;

import command.Command;

/**
 * Same payload as DetailCommand, registered for command "3" of service 7.
 */
@Command(command = "3", service = 7)
public class ExtendedDetailCommand extends DetailCommand {}

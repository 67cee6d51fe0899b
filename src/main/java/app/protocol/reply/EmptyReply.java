package app.protocol.reply;

import codec.PacketReader;

import command.BaseCommand;
import command.Command;

@Command(command = "3", service = 6)
public class EmptyReply extends BaseCommand {
    @Override
    public PacketReader decode(PacketReader r) throws Exception {
        // Nothing is read from the reader, so this reply carries no body.
        return null;
    }
}

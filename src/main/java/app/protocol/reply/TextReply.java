package app.protocol.reply;

import codec.PacketReader;

import command.BaseCommand;
import command.Command;

@Command(command = "5", service = 6)
public class TextReply extends BaseCommand {
    String text;

    @Override
    public PacketReader decode(PacketReader reader) throws Exception {
        // The whole body of this reply is read as one UTF-8 string.
        this.text = reader.readUtf8String();
        return null;
    }

    public String getText() {
        return this.text;
    }
}

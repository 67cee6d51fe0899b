package command;

import java.util.List;

import codec.PackUtils;
import codec.PacketReader;

import protocol.BaseCommand;
import protocol.Command;

@Command(command = "8", service = 2)
public class StringListResponse extends BaseCommand {
    private List<String> names;

    /**
     * The whole body is one string list. names stays null until parse runs.
     */
    @Override
    public PacketReader parse(PacketReader reader) throws Exception {
        names = PackUtils.readStringList(reader);
        return null;
    }

    public List<String> getNames() {
        return names;
    }
}

package command;

import codec.PacketReader;

import protocol.BaseCommand;
import protocol.Command;

@Command(command = "5", service = 2)
public class IntPairResponse extends BaseCommand {
    private int first;
    private int second;

    /**
     * Reads two ints in wire order, first then second. Swapping the reads would swap the values.
     */
    @Override
    public PacketReader parse(PacketReader reader) throws Exception {
        first = reader.readInt();
        second = reader.readInt();
        return null;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}

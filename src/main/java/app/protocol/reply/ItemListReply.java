package app.protocol.reply;

import codec.PacketReader;
import codec.PackUtils;

import app.persist.PersistableSparseArray;

import java.util.ArrayList;
import java.util.List;

import command.BaseCommand;
import command.Command;

@Command(command = "1", service = 6)
public class ItemListReply extends BaseCommand {
    private List<PersistableSparseArray> items;

    @Override
    public PacketReader decode(PacketReader reader) throws Exception {
        // A new list is built on every decode, so items never carry over from an earlier packet. A
        // zero length gives an empty list. Before any decode, getItems returns null.
        this.items = new ArrayList();
        int len = reader.readLength();
        for (int i = 0; i < len; i++) {
            this.items.add(PackUtils.readPackMap(reader));
        }
        return null;
    }

    public List<PersistableSparseArray> getItems() {
        return this.items;
    }
}

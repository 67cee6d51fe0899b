/*
 * Contract for objects that load from a PacketReader and save through a PacketWriter.
 */
package app.persist;

import codec.PacketReader;
import codec.PacketWriter;

public interface Persistable {

    void readFrom(PacketReader reader);

    void writeTo(PacketWriter writer);
}

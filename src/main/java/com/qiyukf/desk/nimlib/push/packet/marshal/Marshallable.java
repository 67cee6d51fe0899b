/*
 * Lets a type write itself to a Pack and read itself back from an Unpack.
 */
package com.qiyukf.desk.nimlib.push.packet.marshal;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

public interface Marshallable {

    void marshal(Pack p);
    void unmarshal(Unpack p);

}

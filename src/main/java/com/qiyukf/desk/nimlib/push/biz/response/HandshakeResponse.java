/*
 * Parses the handshake reply for service 1 command 1 into a version, a public key and a crc value,
 * which are exposed through getters.
 */
package com.qiyukf.desk.nimlib.push.biz.response;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 握手回复包
 */
@ResponseID(service = 1, command = "1")
public class HandshakeResponse extends Response {

    private int version;
    private byte[] publicKey;
    private long crc;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        // The fields are read in wire order (int, variable-length bytes, long), so reordering
        // these calls would misread the body.
        version = unpack.popInt();
        publicKey = unpack.popVarbin();
        crc = unpack.popLong();
        return null;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public long getCrc() {
        return crc;
    }
}

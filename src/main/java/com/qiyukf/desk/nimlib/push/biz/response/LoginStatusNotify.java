/*
 * Parses the login status change notice for service 2 command 7: a type byte that
 * LoginStatusNotifyHandler matches against its Type codes, then a counted list of online clients.
 */
package com.qiyukf.desk.nimlib.push.biz.response;

import com.qiyukf.desk.nimlib.biz.OnlineClientImpl;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;

/**
 * 登入状态改变通知包
 */
@ResponseID(service = 2, command = "7")
public class LoginStatusNotify extends Response {
    private byte type;
    private ArrayList<OnlineClientImpl> clients;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        type = unpack.popByte();
        int size = unpack.popVarInt();
        // Unlike LoginResponse, this always creates the list, so getClients returns an empty list
        // instead of null when the count is zero.
        clients = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Property prop = PackHelper.unpackProperty(unpack);
            clients.add(OnlineClientImpl.fromProperty(prop));
        }
        return null;
    }

    public byte getType() {
        return type;
    }

    public ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }
}

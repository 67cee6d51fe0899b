/*
 * Parses the login reply for service 2 command 2: a Property of login info, then an optional list
 * of online clients, each decoded from its own Property.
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
 * 登入请求回复包
 */
@ResponseID(service = 2, command = "2")
public class LoginResponse extends Response {
    private Property info;
    private ArrayList<OnlineClientImpl> clients;


    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        info = PackHelper.unpackProperty(unpack);
        // The client list is read only when bytes remain, so a body that holds just the info
        // Property is accepted and clients stays null.
        if (unpack.length() > 0) {
            int size = unpack.popVarInt();
            // A count of zero also leaves clients null, which LoginResponseHandler treats like a
            // missing list by clearing the session's clients.
            if (size > 0) {
                clients = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    Property prop = PackHelper.unpackProperty(unpack);
                    clients.add(OnlineClientImpl.fromProperty(prop));
                }
            }
        }
        return null;
    }

    public Property getInfo() {
        return info;
    }

    public ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }
}

/*
 * Turns a token response into NosToken objects and hands them to NosManager in one addTokens call.
 */
package com.qiyukf.desk.nimlib.biz.handler.misc;

import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.misc.GetNosTokenResponse;
import com.qiyukf.desk.nimlib.net.http.upload.NosManager;
import com.qiyukf.desk.nimlib.net.http.upload.model.NosToken;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;

import java.util.ArrayList;
import java.util.List;

public class GetNosTokenResponseHandler extends UIResponseHandler {
    @Override
    public void processResponse(Response response) {
        List<NosToken> tokens = new ArrayList<>();
        // On failure the list stays empty, but addTokens is still called with it.
        if (response.isSuccess()) {
            GetNosTokenResponse res = (GetNosTokenResponse) response;
            // Each Property has the object name at tag 1, the token at tag 2, the bucket at tag 3
            // and the expiry as an integer at tag 4.
            for (Property prop : res.getTokens()) {
                NosToken token = new NosToken();
                token.setBucket(prop.get(3));
                token.setToken(prop.get(2));
				token.setObjectName(prop.get(1));
                token.setExpire(prop.getInteger(4));
                tokens.add(token);
            }
        }
        NosManager.getInstance().addTokens(tokens);
    }
}

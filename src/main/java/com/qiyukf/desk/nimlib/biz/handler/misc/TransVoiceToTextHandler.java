/*
 * Answers the waiting caller with the text from a voice-to-text response.
 */
package com.qiyukf.desk.nimlib.biz.handler.misc;

import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.misc.TransVoiceToTextResponse;

public class TransVoiceToTextHandler extends UIResponseHandler {
    @Override
    public void processResponse(Response response) {
        String result = null;
        if (response.isSuccess()) {
            TransVoiceToTextResponse res = (TransVoiceToTextResponse) response;
            result = res.getVoiceToText();
        }
        // Runs on failure too, replying null so the caller still receives the result code.
        reply(response, result);
    }
}

/*
 * Sends to service 6, command 5 a body made of the voice Property alone, so setVoice has to be
 * called before packRequest.
 */
package com.qiyukf.desk.nimlib.biz.request.misc;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public class TransVoiceToTextRequest extends Request {

    private Property voice;

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putMarshallable(voice);
        return pack;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 5;
    }

    public Property getVoice() {
        return voice;
    }

    public void setVoice(Property voice) {
        this.voice = voice;
    }
}

/*
 * Decodes a reply whose body is a single string, the converted text, read with popString and
 * exposed by getVoiceToText.
 */
package com.qiyukf.desk.nimlib.biz.response.misc;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 请求转换语音到文本
 */
@ResponseID(command = "5", service = 6)
public class TransVoiceToTextResponse extends Response {

    /**
     * Null until unpackBody runs.
     */
    String voiceToText;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        voiceToText = unpacker.popString();
        return null;
    }

    public String getVoiceToText() {
        return voiceToText;
    }
}

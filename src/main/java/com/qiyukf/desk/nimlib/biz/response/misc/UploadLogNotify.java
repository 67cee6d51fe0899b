/*
 * Marks the service 6, command 3 notification; unpackBody reads nothing from the body and leaves
 * the unpacker untouched.
 */
package com.qiyukf.desk.nimlib.biz.response.misc;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 服务通知上传日志
 */
@ResponseID(command = "3", service = 6)
public class UploadLogNotify extends Response {

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        return null;
    }
}

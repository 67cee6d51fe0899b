/*
 * Reuses CommandRequest as is, but tags the request with service id 101.
 */
package com.qiyukf.desk.nimlib.biz.request.ysf;

import com.qiyukf.desk.nimlib.biz.request.talk.CommandRequest;

public class YsfCommandRequest extends CommandRequest {

    @Override
    public byte getServiceId() {
        return 101;
    }
}

/*
 * Reuses TalkRequest as is, but tags the request with service id 101.
 */
package com.qiyukf.desk.nimlib.biz.request.ysf;

import com.qiyukf.desk.nimlib.biz.request.talk.TalkRequest;

public class YsfTalkRequest extends TalkRequest {

    @Override
    public byte getServiceId() {
        return 101;
    }
}

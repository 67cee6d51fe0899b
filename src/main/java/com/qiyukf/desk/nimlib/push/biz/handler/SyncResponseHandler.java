/*
 * Moves PushClient's status to SYNC_DONE when a sync reply succeeds; a failed reply leaves the
 * status as it was.
 */
package com.qiyukf.desk.nimlib.push.biz.handler;

import com.qiyukf.desk.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.push.PushClient;
import com.qiyukf.desk.nimlib.sdk.StatusCode;

/**
 * 同步请求回复handler
 */
public class SyncResponseHandler extends BaseResponseHandler {
    @Override
    public void processResponse(Response response) {
        if (response.isSuccess()) {
            PushClient.sharedInstance().updateStatus(StatusCode.SYNC_DONE);
        }
    }
}

/*
 * Standard data-message callback service. It runs the base handling, then passes the message to
 * OppoPushMessageHandler along the same path as the compatibility service.
 */
package com.qiyukf.desk.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OppoPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        OppoPushMessageHandler.processMessage(context, message);
    }
}

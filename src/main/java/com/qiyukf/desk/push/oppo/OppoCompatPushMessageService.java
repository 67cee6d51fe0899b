/*
 * Compatibility variant of the Heytap data-message callback service. It lets the base class handle
 * the message first, then passes the message to OppoPushMessageHandler for routing or
 * notification.
 */
package com.qiyukf.desk.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppoCompatPushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        OppoPushMessageHandler.processMessage(context, message);
    }
}

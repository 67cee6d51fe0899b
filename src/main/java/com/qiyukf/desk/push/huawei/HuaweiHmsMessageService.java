/*
 * Receives HMS token callbacks and forwards each new token, from either onNewToken overload, to
 * HuaweiPushChannel.dispatchToken. Token errors are only printed and logged.
 */
package com.qiyukf.desk.push.huawei;

import android.os.Bundle;

import com.huawei.hms.push.HmsMessageService;

import com.qiyukf.logmodule.Logger;

public class HuaweiHmsMessageService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        HuaweiPushChannel.dispatchToken(token);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        e.printStackTrace();
        Logger.d("HuaweiHmsMessageService", "onTokenError: " + e.getMessage());
    }

    @Override
    public void onNewToken(String s, Bundle bundle) {
        HuaweiPushChannel.dispatchToken(s);
    }
}

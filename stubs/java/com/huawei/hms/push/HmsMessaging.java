// Stand-in for the Huawei HMS push SDK's HmsMessaging (not served by a registry): no HMS Core runs here, so
// there is no automatic token request to switch.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {

    private static final HmsMessaging INSTANCE = new HmsMessaging();

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
    }
}

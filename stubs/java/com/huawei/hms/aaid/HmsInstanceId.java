// Stand-in for the Huawei HMS SDK's HmsInstanceId (not served by a registry): no HMS Core runs here, so no push
// token is issued.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("HMS Core is not available, scope=" + scope);
    }
}

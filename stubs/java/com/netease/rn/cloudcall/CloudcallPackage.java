// Stand-in for the vendor's cloud-call React Native module (SIP soft phone); no registry serves it. No SIP server is
// reached: login answers "ready" when the entry carries an account and app id, else "failed", on the main thread as the
// module's events arrive; bye/logout end the call or the login with their own events. Only the members the app calls.
package com.netease.rn.cloudcall;

import android.text.TextUtils;

import com.facebook.react.ReactPackage;
import com.netease.rn.cloudcall.entry.CloudCallLoginEntry;

public class CloudcallPackage implements ReactPackage {
    public final CloudcallManager cloudcallManager = new CloudcallManager();
    private boolean loggedIn;

    public void login(CloudCallLoginEntry entry) {
        loggedIn = entry != null && !TextUtils.isEmpty(entry.account) && !TextUtils.isEmpty(entry.appId);
        cloudcallManager.post(loggedIn ? "ready" : "failed", null);
    }

    public void logout() {
        if (loggedIn) {
            loggedIn = false;
            cloudcallManager.post("logout", null);
        }
    }

    public void bye() {
        cloudcallManager.post("bye", null);
    }

    public void digit(String digit) {
        cloudcallManager.post("digit", digit);
    }

}

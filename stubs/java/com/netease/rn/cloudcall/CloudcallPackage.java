// Stand-in for the vendor's cloud-call React Native module (SIP soft phone); no registry serves it. No SIP server is
// reached: login answers "ready" when the entry carries an account and app id, else "failed", on the main thread as the
// module's events arrive; bye/logout end the call or the login with their own events, and bye tells the call centre
// (callCentre, which the HTTP stand-in sets) that the staff hung up, as the SIP server would. Only the members the app calls.
package com.netease.rn.cloudcall;

import android.text.TextUtils;

import com.facebook.react.ReactPackage;
import com.netease.rn.cloudcall.entry.CloudCallLoginEntry;

public class CloudcallPackage implements ReactPackage {
    /** The call centre behind the SIP server: hears the staff's hang-up (corp code, SIP account). */
    public interface CallCentre {
        void bye(String corpCode, String account);
    }

    public static volatile CallCentre callCentre;
    public final CloudcallManager cloudcallManager = new CloudcallManager();
    private boolean loggedIn;
    private CloudCallLoginEntry entry;

    public void login(CloudCallLoginEntry entry) {
        loggedIn = entry != null && !TextUtils.isEmpty(entry.account) && !TextUtils.isEmpty(entry.appId);
        this.entry = entry;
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
        if (loggedIn && callCentre != null) {
            callCentre.bye(entry.corpCode, entry.account);
        }
    }

    public void digit(String digit) {
        cloudcallManager.post("digit", digit);
    }

}

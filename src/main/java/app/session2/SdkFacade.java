/*
 * Static entry point that forwards each call to the delegate installed by init. It also keeps the
 * application context taken from the context passed to init. Until init runs, every forwarding
 * method throws NullPointerException and getAppContext returns null.
 */
package app.session2;

import android.content.Context;

import app.model.ContactInfo;

public class SdkFacade {

    private static Context appContext;
    private static SdkDelegate delegate;

    public static void setStatus(int status) {
        delegate.setStatus(status);
    }

    public static ContactInfo getSessionInfo() {
        return delegate.getSessionInfo();
    }

    public static String getDeviceId() {
        return delegate.getDeviceId();
    }

    public static Context getAppContext() { return appContext; }

    public static String getToken() {
        return delegate.getToken();
    }

    public static String getStaff() {
        return delegate.getStaff();
    }

    public static int getLastStatus() {
        return delegate.getLastStatus();
    }

    public static void init(Context context, SdkDelegate delegate){
        // Keeps the application context rather than the passed one, so an Activity passed here is
        // not held.
        appContext = context.getApplicationContext();
        SdkFacade.delegate = delegate;
    }
}

package app.session2;

import app.model.ContactInfo;

/**
 * The SdkDelegate that the app hands to SdkFacade.init: it answers from the stored preferences.
 * No per-session server addresses are stored, so getSessionInfo gives null and the addresses of
 * the current environment apply.
 */
public class PrefsSdkDelegate implements SdkDelegate {

    @Override
    public void setStatus(int status) {
        PrefsStore.setLastStatus(status);
    }

    @Override
    public ContactInfo getSessionInfo() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return PrefsStore.getOrCreateDid();
    }

    @Override
    public String getToken() {
        return PrefsStore.getTokenValue();
    }

    @Override
    public String getStaff() {
        return PrefsStore.getStaff();
    }

    @Override
    public int getLastStatus() {
        return PrefsStore.getLastStatus();
    }
}

/*
 * Contract to which SdkFacade forwards its status, session, device, token and staff calls.
 */
package app.session2;

import app.model.ContactInfo;

public interface SdkDelegate {
    void setStatus(int status);

    ContactInfo getSessionInfo();

    String getDeviceId();

    String getToken();

    String getStaff();

    int getLastStatus();
}

// Stand-in for the OPPO push SDK's result callback (not served by a registry): the callbacks the app implements.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int code, String registerId, String message, String token);

    void onUnRegister(int code, String branch, String token);

    void onGetPushStatus(int code, int status);

    void onError(int code, String message, String branch, String token);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String pushTime);
}

// Stand-in for the Honor push SDK's result callback (not served by a registry).
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}

// Stand-in for the vendor cloud-call module's event observer (part of the CloudcallPackage stand-in).
package com.netease.rn.cloudcall.observer;

public interface Observer {
    void onEvent(String eventName, Object data);
}

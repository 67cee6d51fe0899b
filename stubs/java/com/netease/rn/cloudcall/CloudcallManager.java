// Stand-in for the vendor cloud-call module's event hub (part of the CloudcallPackage stand-in): keeps the observers
// and delivers each event to them on the main thread.
package com.netease.rn.cloudcall;

import android.os.Handler;
import android.os.Looper;

import com.netease.rn.cloudcall.observer.Observer;

import java.util.ArrayList;
import java.util.List;

public class CloudcallManager {
    private final List<Observer> observers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addCallEventObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeCallEventObserver(Observer observer) {
        observers.remove(observer);
    }

    void post(String eventName, Object data) {
        handler.post(() -> {
            for (Observer observer : new ArrayList<>(observers)) {
                observer.onEvent(eventName, data);
            }
        });
    }
}

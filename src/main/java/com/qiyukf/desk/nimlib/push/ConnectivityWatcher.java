package com.qiyukf.desk.nimlib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qiyukf.desk.nimlib.push.net.NetworkEnums;

/**
 * 监听系统网络变化，报告可用、不可用与切换
 */
public class ConnectivityWatcher {

    public interface Callback {
        void onNetworkEvent(NetworkEnums.Event event);
    }

    private final Context context;
    private final Callback callback;
    private boolean available;
    private String networkName;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChanged();
        }
    };

    public ConnectivityWatcher(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startup() {
        NetworkInfo info = activeNetwork();
        available = info != null && info.isConnected();
        networkName = info != null ? info.getTypeName() : null;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void shutdown() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private void onChanged() {
        NetworkInfo info = activeNetwork();
        boolean nowAvailable = info != null && info.isConnected();
        String name = info != null ? info.getTypeName() : null;
        if (nowAvailable && !available) {
            callback.onNetworkEvent(NetworkEnums.Event.NETWORK_AVAILABLE);
        } else if (!nowAvailable && available) {
            callback.onNetworkEvent(NetworkEnums.Event.NETWORK_UNAVAILABLE);
        } else if (nowAvailable && name != null && !name.equals(networkName)) {
            callback.onNetworkEvent(NetworkEnums.Event.NETWORK_CHANGE);
        }
        available = nowAvailable;
        networkName = name;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

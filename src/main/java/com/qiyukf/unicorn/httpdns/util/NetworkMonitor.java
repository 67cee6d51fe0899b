/*
 * Watches connectivity broadcasts so that network state is rechecked and DnsManager hears of
 * changes. startMonitoring runs one check right away, then registers a receiver for
 * CONNECTIVITY_ACTION. Each matching broadcast repeats the check and then calls onNetworkChanged.
 */
package com.qiyukf.unicorn.httpdns.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qiyukf.unicorn.httpdns.DnsManager;

/**
 * 网络监控器，监听并通知网络变更
 */
public final class NetworkMonitor {

    private ConnectionChangeReceiver connectionReceiver;

    /**
     * 配置监听并且启动检测流程
     */
    public final void startMonitoring(Context context) {

        this.appContext = context;

        // 触发首次网络检测，之后网络变更时由广播接收器重新检测
        NetworkUtils.checkNetwork(context);
        // 注册网络变化的监听
        connectionReceiver = new ConnectionChangeReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is kept in connectionReceiver, the reference needed to unregister it later.
        context.registerReceiver(connectionReceiver, intentFilter);
    }

    private Context appContext;

    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络变化时重新检测并通知
            String action = intent.getAction();
            // Comparing from the constant side means a null action is ignored rather than
            // throwing.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The check runs before DnsManager is notified of the change.
                NetworkUtils.checkNetwork(context);
                DnsManager.getInstance().onNetworkChanged();
            }
        }
    }
}

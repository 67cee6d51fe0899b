/*
 * Watches connectivity and drives reconnection for the push link. startup begins a
 * ConnectivityWatcher whose events call onNetworkAvailable or the Callback's onNetworkUnavailable.
 * onStatusChange starts a Timer when the status asks for relogin and cancels it once logged in.
 * Each timer tick and each network-available event goes through checkAndReconnect, which asks the
 * Callback to reconnect only when the watcher reports the network as available. Status changes act
 * only between startup and shutdown, and shutdown drops the watcher and the timer and returns to
 * STATE_STOP.
 */
package com.qiyukf.desk.nimlib.push;

import android.content.Context;
import android.os.SystemClock;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.net.LbsManager;
import com.qiyukf.desk.nimlib.push.net.NetworkEnums;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import util2.NetworkUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责网络监控 & 断线重连
 */
public class NetworkKeeper {

    private final int STATE_STOP = 0;
    private final int STATE_RUNNING = 1;

    private Callback callback;
    private Timer reconnectTimer;
    /**
     * Counts ticks of the current timer; it is reset to 0 whenever a timer is created and is fed
     * to shouldReconnect to thin out attempts.
     */
    private AtomicInteger reconnectCounter = new AtomicInteger();

    private ConnectivityWatcher mConnectivityWatcher;

    /**
     * Wifi state seen at the previous network-available event, used to detect a switch between
     * wifi and other networks.
     */
    private boolean wifi = false;

    private AtomicInteger mState = new AtomicInteger(STATE_STOP);

    /**
     * 最近一次登录的时间
     */
    private long lastLoginTime = SystemClock.elapsedRealtime();

    /**
     * 构造函数
     *
     * @param callback 断线重连回调
     */
    public NetworkKeeper(Callback callback) {
        this.callback = callback;
    }

    /**
     * 启动监控。
     */
    public void startup(Context context) {
        NimLog.test("networkKeeper startup");
        // Only the STOP to RUNNING transition builds a watcher, so repeated startup calls do
        // nothing while running.
        if (mState.compareAndSet(STATE_STOP, STATE_RUNNING)) {
            if (mConnectivityWatcher == null) {
                mConnectivityWatcher = new ConnectivityWatcher(context, new ConnectivityWatcher.Callback() {
                    @Override
                    public void onNetworkEvent(NetworkEnums.Event event) {
                        switch (event) {
                            case NETWORK_AVAILABLE:
                                NetworkKeeper.this.onNetworkAvailable();
                                break;
                            case NETWORK_UNAVAILABLE:
                                NetworkKeeper.this.callback.onNetworkUnavailable();
                                break;
                            // A network change is reported as a loss followed by availability, so
                            // the callback drops the old link before a new attempt is made.
                            case NETWORK_CHANGE:
                                NetworkKeeper.this.callback.onNetworkUnavailable();
                                NetworkKeeper.this.onNetworkAvailable();
                                break;
                        }
                    }
                });
                mConnectivityWatcher.startup();
            }
        }
    }

    /**
     * 停止监控。
     */
    public void shutdown() {
        NimLog.test("networkKeeper shutdown");
        if (mConnectivityWatcher != null) {
            mConnectivityWatcher.shutdown();
            mConnectivityWatcher = null;
        }
        stopReconnect();
        mState.set(STATE_STOP);
    }

    /**
     * 网络是否可用
     *
     * @return 网络是否可达
     */
    public boolean isReachable() {
        // Returns false after shutdown because the watcher is cleared there.
        return (mConnectivityWatcher != null) && mConnectivityWatcher.isAvailable();
    }

    /**
     * 状态监听
     *
     * @param status Core层触发的网络状态
     */
    public void onStatusChange(StatusCode status) {
        if (mState.get() == STATE_RUNNING) {
            if (status.logined()) {
                stopReconnect();
            } else if (status.shouldReLogin()) {
                startReconnect();
            }
        }
    }

    /**
     * 开始断线重连定时器
     */
    private void startReconnect() {
        if (mState.get() != STATE_STOP) {
            synchronized (this) {
                // Only one timer exists at a time; a second startReconnect while one runs keeps
                // the old schedule and counter.
                if (reconnectTimer == null) {
                    // nextInt() % 10 lies in -9..9, so the period is 1 to 19 seconds and the first
                    // delay, 5 + random/2 with integer division, is 1 to 9 seconds. For example,
                    // random -3 gives a 7 s period and a first tick after 4 s.
                    int random = new Random().nextInt() % 10;
                    final int RECONNECT_PERIOD = (10 + random) * 1000;
                    reconnectCounter.set(0);
                    reconnectTimer = new Timer();
                    TimerTask reconnectTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (shouldReconnect(reconnectCounter.incrementAndGet())) {
                                if (checkAndReconnect()) {
                                    NimLog.d("core", "relogin because of reconnect timer");
                                }
                            }
                        }
                    };
                    reconnectTimer.schedule(reconnectTask, (5 + random / 2) * 1000, RECONNECT_PERIOD);
                }
            }
        }
    }

    /**
     * 停止断线重连定时器
     */
    private void stopReconnect() {
        synchronized (this) {
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }
        }
    }

    private void onNetworkAvailable() {
        long now = SystemClock.elapsedRealtime();
        // True when more than 900 ms have passed since the last reconnect request recorded in
        // checkAndReconnect.
        boolean modeForeground = (now - lastLoginTime) > 900L;
        boolean oldWifi = wifi;
        wifi = NetworkUtils.isWifi(SDKCache.getContext());
        // LBS state is reset on every event while on wifi, and on any switch between wifi and a
        // non-wifi network.
        if (wifi || (oldWifi != wifi)) {
            LbsManager.sharedInstance().resetAll();
        }

        // When a timer already runs, the service is not bound and a request went out within the
        // last 900 ms, the timer is left to retry instead of asking again now.
        if ((reconnectTimer != null) && !SDKState.serviceBound() && !modeForeground) {
            NimLog.core("background mode, wait for timer");
        } else {
            NimLog.core("network available, login");
            checkAndReconnect();
        }
    }

    /**
     * 判断定时器第count次触发时是否需要重连
     */
    private boolean shouldReconnect(int count) {
        boolean res = true;
        // Worked cases: with the service bound (step 16), ticks 1, 2, 4, 8 and 16 reconnect, then
        // from 32 on only ticks where count % 16 == 15, that is 47, 63, 79. Unbound (step 64),
        // ticks 1, 2, 4 and so on up to 64 reconnect, then 191, 255 and so on.
        int backgroundStep = (SDKState.serviceBound()) ? 16 : 64;

        if (count <= 0) {
            res = false;
        } else if (count < backgroundStep * 2) {
            if ((count & (count - 1)) != 0) {
                // only reconnect when count is a power of two
                res = false;
            }
        } else if ((count % backgroundStep) != (backgroundStep - 1)) {
            res = false;
        }
        return res;
    }

    private boolean checkAndReconnect() {
        // The result means the callback was asked to reconnect, not that reconnection succeeded;
        // the time stamp feeds the 900 ms check in onNetworkAvailable.
        boolean res = true;
        if (!isReachable()) {
            res = false;
            NimLog.v("core", "network is not available");
        } else {
            callback.shouldReconnect();
            lastLoginTime = SystemClock.elapsedRealtime();
        }
        return res;
    }

    /**
     * 对外回调接口
     */
    public interface Callback {

        /**
         * Called from onNetworkAvailable and also on the Timer's own thread when a tick decides to
         * reconnect.
         */
        void shouldReconnect();

        void onNetworkUnavailable();
    }
}

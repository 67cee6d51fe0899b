/*
 * Bound service that receives Messages from other processes on its own HandlerThread. It rebuilds
 * each message's obj from the Bundle and passes it on to the session handler taken from DATracker.
 * onCreate must run before onBind, because onBind returns the binder of the Messenger created
 * there.
 */
package com.netease.mobidroid.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作为中转服务,把子进程发来的消息转交给主进程的SessionHandler
 */
public class MultiProcessService extends Service {

    private Messenger mMessenger;
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private Handler mSessionHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("MultiProcess", "MultiProcessService: onCreate");
        // A dedicated looper keeps incoming IPC traffic off the main thread.
        HandlerThread thread = new HandlerThread("ServiceHandler: " + this);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mMessenger = new Messenger(mServiceHandler);
        // The session handler is captured once. Every forwarded message goes to it.
        mSessionHandler = DATracker.getInstance().getSessionHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looper.quit drops any messages still queued, so they are never forwarded.
        mServiceLooper.quit();
        LogUtil.e("MultiProcess", "MultiProcessService: onDestroy");
    }

    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * 为Bundle指定ClassLoader后取出子进程传来的数据, 还原到Message.obj中.
         */
        private Message handleMsg(Message source) {
            Bundle bundle = source.getData();
            // Without the app's class loader, the Bundle may fail to deserialize the app's own
            // Serializable classes.
            bundle.setClassLoader(ServiceHandler.class.getClassLoader());
            Serializable ser = bundle.getSerializable(MultiProcessConstants.MSG_KEY);
            // obj is only filled when it is empty and the key is present. Strings go through the
            // tag check, and any other Serializable is used as is.
            if (source.obj == null && ser != null) {
                if (ser instanceof String) {
                    handleString(source, ser);
                } else {
                    source.obj = ser;
                }
            }
            LogUtil.e("MultiProcess", "Got message from sub process: " + source.what);
            return source;
        }

        private void handleString(Message source, Serializable ser) {
            String str = (String) ser;
            if (str.startsWith(MultiProcessConstants.TAG_JSON)) {
                // "$json$" is six characters, so "$json${\"a\":1}" yields {"a":1}. If parsing
                // fails, obj stays null, but the message is still forwarded.
                String json = str.substring(MultiProcessConstants.TAG_JSON.length());
                try {
                    source.obj = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                source.obj = str;
            }
        }

        @Override
        public void handleMessage(Message receiverMsg) {
            // The looper recycles the received message once handleMessage returns, so a copy is
            // what gets forwarded.
            Message sendMsg = Message.obtain(receiverMsg);
            mSessionHandler.sendMessage(handleMsg(sendMsg));
        }
    }
}

/*
 * Runs in a non-main process and forwards Messages to a service in the same package that is bound
 * with the action "com.netease.mobidroid.multiprocess". The constructor builds the connection
 * callback and then starts binding. Until onServiceConnected delivers a Messenger, sendMsg
 * converts each message and queues it, and the queue is flushed once a connection arrives. Every
 * outgoing message is a copy made by prepareMsg, which moves obj into a Bundle so it can cross the
 * process boundary.
 */
package com.netease.mobidroid.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.netease.mobidroid.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiProcessClient {

    private Context mContext;

    private Messenger mServiceMessenger;
    private ServiceConnection mConnection;
    private List<Message> mCacheMsgList;
    private boolean mIsConnected;

    /**
     * init must run before bindService, because bindService passes mConnection, which init
     * creates.
     */
    public MultiProcessClient(Context context) {
        mContext = context;
        init();
        bindService();
    }

    private void bindService() {
        LogUtil.e("MultiProcess", "bindService: ");
        LogUtil.e("MultiProcess", "package name: " + mContext.getPackageName());
        Intent intent = new Intent();
        // Setting the package limits the intent to this app and makes it explicit enough for
        // bindService, which rejects fully implicit intents on Android 5.0 and later.
        intent.setPackage(mContext.getPackageName());
        intent.setAction("com.netease.mobidroid.multiprocess");
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Cached messages are already prepared. Preparing them again is harmless: their obj is null,
     * so Message.obtain just copies their data Bundle.
     */
    private void handleCacheList() {
        if (!mCacheMsgList.isEmpty()) {
            // The queue is copied and cleared before resending because sendMsg may append to
            // mCacheMsgList again, on failure or disconnect. Appending while iterating the same
            // list would throw ConcurrentModificationException.
            List<Message> pending = new ArrayList<>(mCacheMsgList);
            mCacheMsgList.clear();
            for (Message message : pending) {
                LogUtil.e("MultiProcess", "handleCacheList: ");
                sendMsg(message);
            }
        }
    }

    private void init() {
        mCacheMsgList = new ArrayList<>();
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtil.e("MultiProcess", "onServiceConnected");
                // The flag is set before the flush, so the resent messages take the direct send
                // path instead of being queued again.
                mIsConnected = true;
                mServiceMessenger = new Messenger(iBinder);
                handleCacheList();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtil.e("MultiProcess", "onServiceDisconnected");
                mIsConnected = false;
                mServiceMessenger = null;
                // After a disconnect, later sends are queued. The BIND_AUTO_CREATE binding stays
                // registered, so a reconnect calls onServiceConnected, which flushes the queue
                // again.
                mCacheMsgList = new ArrayList<>(mCacheMsgList);
            }
        };
    }

    /**
     * Message.obtain copies what, args, replyTo and data, but obj is cleared because a
     * non-Parcelable obj cannot be marshalled across processes. JSONObject is not Serializable, so
     * it travels as tagged text: {"a":1} becomes "$json$" followed by {"a":1}. Other obj types
     * still get an empty Bundle, and setData replaces any data copied from source.
     */
    private Message prepareMsg(Message source) {
        Message goal = Message.obtain(source);
        goal.obj = null;
        if (source.obj != null) {
            Bundle bundle = new Bundle();
            Object obj = source.obj;
            if (obj instanceof Serializable) {
                bundle.putSerializable(MultiProcessConstants.MSG_KEY, (Serializable) obj);
            } else if (obj instanceof JSONObject) {
                bundle.putSerializable(MultiProcessConstants.MSG_KEY,
                                       MultiProcessConstants.TAG_JSON + ((JSONObject) obj).toString());
            }
            goal.setData(bundle);
        }
        return goal;
    }

    /**
     * The caller's Message is never sent itself, only a prepared copy.
     */
    public void sendMsg(Message message) {
        try {
            if (mIsConnected && mServiceMessenger != null) {
                LogUtil.e("MultiProcess", "send to main process type: " + message.what);
                mServiceMessenger.send(prepareMsg(message));
            } else {
                LogUtil.e("MultiProcess", "add msg");
                mCacheMsgList.add(prepareMsg(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // send throws RemoteException when the remote side is gone, so the message is queued
            // for the next onServiceConnected.
            mCacheMsgList.add(prepareMsg(message));
        }
    }
}

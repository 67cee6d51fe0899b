/*
 * Sends a heartbeat custom notification carrying the staff id every 30 seconds while started. The
 * first one goes out 30 seconds after startHeartBeat, and each run reschedules itself on the same
 * handler.
 */
package com.qiyukf.desk.application;

import android.os.Handler;

import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.notification.HeartBeatAttachment;

import java.util.concurrent.atomic.AtomicBoolean;

public class Polling {

    private static final int HEART_BEAT_TIME = 30 * 1000; // 心跳时间间隔

    /**
     * Guards startHeartBeat so that repeated calls schedule the runnable only once.
     */
    private AtomicBoolean working = new AtomicBoolean(false);

    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            HeartBeatAttachment attachment = new HeartBeatAttachment();
            // Reads staffId each time a beat is sent, not when the runnable is created.
            attachment.setStaffId(staffId);

            CustomNotification notification = MessageBuilder.createCustomNotification(attachment);

            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
            handler.postDelayed(this, HEART_BEAT_TIME);
        }
    };

    private long staffId;

    /**
     * Built when a Polling is constructed, so AppProfile.onCreate must have set the context before
     * then.
     */
    private Handler handler = Handlers.newHandler(AppProfile.getContext());


    public Polling(long staffId) {
        this.staffId = staffId;
    }

    public void start() {
    }

    public void stop() {
    }


    public void startHeartBeat() {
        if (working.compareAndSet(false, true)) {
            handler.postDelayed(heartBeatRunnable, HEART_BEAT_TIME);
        }
    }

    public void stopHeartBeat() {
        // Removes the pending beat before clearing the flag, so a later startHeartBeat begins a
        // single new chain.
        handler.removeCallbacks(heartBeatRunnable);
        working.set(false);
    }
}

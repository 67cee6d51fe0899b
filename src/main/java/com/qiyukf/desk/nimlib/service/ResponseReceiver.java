package com.qiyukf.desk.nimlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.logmodule.Logger;

public class ResponseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }


    public static void sendResponseBroadcast(Context context, int msgCode) {
        if (context == null) {
            Logger.info("ResponseReceiver", "send back data while context is null.");
            return;
        }
        Intent intent = new Intent(context, ResponseReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_msg_code", msgCode);
        context.sendBroadcast(intent);
    }

}

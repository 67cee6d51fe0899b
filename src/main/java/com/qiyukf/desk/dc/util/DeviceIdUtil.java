package com.qiyukf.desk.dc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device ids sent with collected data: the system's Android id, and a second id of the app's
 * own that stays the same across runs.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSecondDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dc_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id2", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id2", id).apply();
        }
        return id;
    }
}

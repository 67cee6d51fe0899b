/*
 * Collects device, locale, screen, network and app facts as strings for reporting, plus a
 * persistent install identifier. Most lookups pass a string key and a lambda to
 * TimeoutCacheCallExecutor.execute, so the system-service work runs only inside that call;
 * getVersionName also passes an explicit duration and unit. getUDID keeps the identifier in step
 * across three places: the static sUDID, a text file on the SD card written through FileUtil, and
 * a shared-preferences entry. Wi-Fi details share one statically held WifiInfo, so the SSID and
 * BSSID come from the same connection snapshot once it has been fetched.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.mobidroid.cache.TimeoutCacheCallExecutor;
import com.netease.mobidroid.utils.FileUtil;
import com.netease.mobidroid.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DeviceInfo {
    private static final String TAG = "Da.DInfo";
    private static final String KEY_GET_MAC_ADDRESS = "d.01";
    private static final String KEY_GET_PLATFORM = "d.04";
    private static final String KEY_GET_VERSION_NAME = "d.05";
    private static final String KEY_GET_RESOLUTION = "d.07";
    private static final String KEY_GET_SCREEN_SIZE = "d.08";
    private static final String KEY_GET_CARRIER = "d.09";
    private static final String KEY_GET_NETWORK_TYPE = "d.10";
    private static final String KEY_GET_WIFI_SSID = "d.11";
    private static final String KEY_GET_WIFI_BSSID = "d.12";

    /**
     * Fetched once by getWifiInfo and never refreshed in this class, so getWifiSsid and
     * getWifiBssid do not see a later network change.
     */
    private static WifiInfo wifiInfo;
    private static String ssid;
    private static String bssid;
    /**
     * In-memory copy of the install identifier. When it is null or empty, getUDID falls back to
     * the file, then the preferences, then a new value.
     */
    private static String sUDID;

    /**
     * Returns the hex SHA-1 digest of the UTF-8 bytes. BigInteger with signum 1 reads the digest
     * as positive, and toString(16) drops leading zero digits, so a digest that starts with byte
     * 0x0a gives 39 characters instead of 40. Any failure, including a null input, is rethrown as
     * a RuntimeException.
     */
    static String SHA(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] result = digest.digest(s.getBytes("UTF-8"));
            return new BigInteger(1, result).toString(16);
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getAndroidId(final Context context) {
        return "";
    }

    public static String getADID() {
        return null;
    }

    public static String getIMEI(Context context) {
        return "";
    }

    /**
     * Reads the operator name through TelephonyManager. The lambda assumes the service is present
     * and would throw if getSystemService returned null.
     */
    public static String getCarrier(final Context context) {
        return TimeoutCacheCallExecutor.execute(KEY_GET_CARRIER, () -> {
            TelephonyManager manager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkOperatorName();
        });

    }

    /**
     * Reads the identifier copy kept on external storage. setToFile writes the same file name.
     */
    private static String getFromFile() {
        return FileUtil.getStringFromSDCard("hubble.txt");
    }


    /**
     * Both locale getters return display names in the default locale, for example the language
     * "English" and the country "United States" under en_US.
     */
    public static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage();
    }

    public static String getLoguageCountry() {
        Locale locale = Locale.getDefault();
        return locale.getDisplayCountry();
    }

    public static String getMacAddr(final Context context) {
        return TimeoutCacheCallExecutor.execute(KEY_GET_MAC_ADDRESS, () -> readMacAddr(context));
    }

    /**
     * Returns null when ACCESS_WIFI_STATE is not granted, when getConnectionInfo throws, or when
     * it yields no info. The permission check runs first, so the Wi-Fi service is never queried
     * without the permission.
     */
    private static String readMacAddr(Context context) {
        String macAddress = null;
        int res = context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE"
                , context.getPackageName());
        if (res == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(android
                    .content.Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                LogUtil.d(DeviceInfo.class.getSimpleName(), "Failed to getConnectionInfo");
            }
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        } else {
            LogUtil.d(DeviceInfo.class.getSimpleName(), "Failed to get mac address due to Application does not " +
                    "have permission ACCESS_WIFI_STATE.");
        }

        return macAddress;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return android.os.Build.MODEL;

    }


    public static String getOS() {
        return "Android";
    }

    /**
     * Example: on a device whose release string is 10, this returns "Android 10".
     */
    public static String getOSVersion() {
        return String.format("%s %s", getOS(), Build.VERSION.RELEASE);
    }

    // A screen diagonal above 9 inches counts as a tablet.
    public static String getPlatform(final Context context) {
        // Physical width and height in inches come from dividing the pixels on each axis by that
        // axis's dpi. Example: 1080x1920 px at 400 dpi gives 2.7 by 4.8 inches and a diagonal of
        // about 5.5, so the result is "Phone".
        return TimeoutCacheCallExecutor.execute(KEY_GET_PLATFORM, () -> {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float widthBySize = displayMetrics.widthPixels / displayMetrics.xdpi;
            float heightBySize = displayMetrics.heightPixels / displayMetrics.ydpi;
            double physicalSize = Math.sqrt(Math.pow(widthBySize, 2) + Math.pow(heightBySize, 2));
            return physicalSize > 9 ? "Tablet" : "Phone";
        });
    }

    public static String getNetworkType(final Context context) {

        return TimeoutCacheCallExecutor.execute(KEY_GET_NETWORK_TYPE, () -> readNetworkType(context));
    }

    /**
     * Wi-Fi takes priority over cellular: a connected or connecting Wi-Fi network returns "wifi"
     * before the telephony type is read. Otherwise the cellular type maps to 2G, 3G or 4G, and any
     * type not listed, such as NETWORK_TYPE_UNKNOWN, leaves "unreachable".
     */
    private static String readNetworkType(Context context) {
        String networkType = "unreachable";
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo net = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (net != null && net.isConnectedOrConnecting()) {
                return "wifi";
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "3G";
                    break;
            }
        }
        return networkType;
    }

    /**
     * Formats the default display's width and height in pixels, for example "1080x1920".
     * getScreenSize returns the same two numbers as an int array.
     */
    public static String getResolution(final Context context) {

        return TimeoutCacheCallExecutor.execute(KEY_GET_RESOLUTION, () -> {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            return dm.widthPixels + "x" + dm.heightPixels;
        });

    }

    public static int[] getScreenSize(final Context context) {

        return TimeoutCacheCallExecutor.execute(KEY_GET_SCREEN_SIZE, () -> {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            return new int[]{dm.widthPixels, dm.heightPixels};
        });

    }

    /**
     * Used by both resumeUDID and saveUDID. MODE_MULTI_PROCESS is combined with private mode so
     * that separate processes of the app read the same preferences file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("da_pref_config"
                , Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static String getSdkType() {
        return "nativeAndroid";

    }

    public static String getSdkVersion() {
        return "2.3.0";
    }

    /**
     * Looks up the identifier in this order: memory, SD-card file, shared preferences, then a
     * fresh value. A value found only in preferences is copied back to the file. A fresh value is
     * an uppercased random UUID hashed by SHA and written to both stores, so either store alone
     * can restore it later. Every value found is kept in sUDID, so later calls return at once.
     */
    public static String getUDID(Context context) {
        if (!TextUtils.isEmpty(sUDID)) {
            return sUDID;
        }

        sUDID = getFromFile();
        if (!TextUtils.isEmpty(sUDID)) {
            return sUDID;
        }

        sUDID = resumeUDID(context);
        if (!TextUtils.isEmpty(sUDID)) {
            setToFile(sUDID);
            return sUDID;
        }

        UUID uuid = UUID.randomUUID();
        String udid = SHA(uuid.toString().toUpperCase());
        sUDID = udid;
        saveUDID(context, sUDID);
        setToFile(sUDID);
        return sUDID;
    }

    public static String getVersionName(final Context context) {

        // Returns an empty string when the package cannot be found. Unlike the other lookups, it
        // also passes Integer.MAX_VALUE milliseconds to execute.
        return TimeoutCacheCallExecutor.execute(KEY_GET_VERSION_NAME, () -> {
            PackageManager packageManager = context.getPackageManager();
            String versionName = "";
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.w(TAG, KEY_GET_VERSION_NAME, e);
            }
            return versionName;
        }, Integer.MAX_VALUE, TimeUnit.MILLISECONDS);

    }

    /**
     * Only a non-empty result is kept in the static bssid. An empty answer, whether from missing
     * WifiInfo or an empty BSSID, leaves the field empty, so the next call queries again.
     */
    public static String getWifiBssid(final Context context) {
        if (TextUtils.isEmpty(bssid)) {
            bssid = TimeoutCacheCallExecutor.execute(KEY_GET_WIFI_BSSID, () -> {
                WifiInfo wifiInfo = getWifiInfo(context);
                if (wifiInfo != null) {
                    return wifiInfo.getBSSID();
                }
                return "";
            });
        }

        return bssid;
    }

    /**
     * Lazily stores the first non-null connection info. A null result is not kept, so the next
     * call asks the WifiManager again.
     */
    static WifiInfo getWifiInfo(Context context) {
        if (wifiInfo == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(android
                    .content.Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
        }
        return wifiInfo;
    }

    /**
     * Uses the same caching rule as getWifiBssid, applied to the network name.
     */
    public static String getWifiSsid(final Context context) {
        if (TextUtils.isEmpty(ssid)) {
            ssid = TimeoutCacheCallExecutor.execute(KEY_GET_WIFI_SSID, () -> {
                WifiInfo wifiInfo = getWifiInfo(context);
                if (wifiInfo != null) {
                    return wifiInfo.getSSID();
                }
                return "";
            });
        }

        return ssid;
    }

    /**
     * Returns an empty string when no identifier was ever saved, which getUDID treats as absent.
     */
    private static String resumeUDID(Context context) {
        return getSharedPreferences(context).getString("da_pref_udid", "");
    }

    private static void saveUDID(Context context, String udid) {
        // apply persists asynchronously, so getUDID can return before the preference reaches disk.
        getSharedPreferences(context).edit().putString("da_pref_udid", udid).apply();
    }

    private static void setToFile(String udid) {
        FileUtil.writeStringToSDCard("hubble.txt", udid);
    }
}

/*
 * Wraps the Honor push SDK's support check and init, guarding init with two static flags so the
 * SDK is set up once and called again at most once, when a token is first requested. It also
 * builds a summary of package name, manifest app id and signing-certificate SHA-256, which is
 * logged before init and by HonorPushChannel when a token request fails. Support checks, init and
 * the config lookups catch Throwable and fall back to false, null or a log entry.
 */
package com.qiyukf.desk.push.honor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import androidx.annotation.Nullable;

import com.hihonor.push.sdk.HonorPushClient;

import com.qiyukf.logmodule.Logger;

import java.security.MessageDigest;
import java.util.Locale;

public final class HonorPushInitializer {

    private static final String TAG = "HonorPushInitializer";
    /**
     * Set only after the SDK init call returns normally; stays false as long as every attempt
     * threw.
     */
    private static boolean initialized;
    /**
     * Records whether any successful init asked for a token; together with initialized it decides
     * whether a repeated init call can be skipped.
     */
    private static boolean initTokenRequested;

    private HonorPushInitializer() {
    }

    public static boolean isSupport(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return HonorPushClient.getInstance().checkSupportHonorPush(context.getApplicationContext());
        } catch (Throwable t) {
            Logger.exception(TAG, "check honor push support failed", t);
            return false;
        }
    }

    public static boolean initIfSupport(Context context, boolean requestToken) {
        if (!isSupport(context)) {
            Logger.debug(TAG, "honor push is not supported");
            return false;
        }
        init(context, requestToken);
        // Returns the flag rather than the outcome of this call, so an earlier successful init
        // still gives true even if this attempt threw.
        return initialized;
    }

    public static synchronized void init(Context context, boolean requestToken) {
        if (context == null) {
            return;
        }
        // Skips only when already initialised and no new token request is needed: init(false) then
        // init(false) skips, but init(false) then init(true) calls the SDK again, after which
        // further init(true) calls skip.
        if (initialized && (!requestToken || initTokenRequested)) {
            return;
        }
        try {
            Context appContext = context.getApplicationContext();
            logConfig(appContext);
            HonorPushClient.getInstance().init(appContext, requestToken);
            initialized = true;
            // Once true it stays true, so a later init(false) cannot clear it.
            initTokenRequested = initTokenRequested || requestToken;
            Logger.debug(TAG, "init honor push sdk, initToken=" + requestToken);
        } catch (Throwable t) {
            Logger.exception(TAG, "init honor push sdk failed", t);
        }
    }

    private static void logConfig(Context context) {
        Logger.debug(TAG, "honor push config, " + configSummary(context));
    }

    static String configSummary(Context context) {
        if (context == null) {
            return "context=null";
        }
        Context appContext = context.getApplicationContext();
        return "packageName=" + appContext.getPackageName()
                + ", appId=" + getAppId(appContext)
                + ", certSha256=" + getCertificateSha256(appContext, false)
                + ", certSha256Colon=" + getCertificateSha256(appContext, true);
    }

    @Nullable
    private static String getAppId(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            if (applicationInfo == null || applicationInfo.metaData == null) {
                return null;
            }
            // Manifest meta-data may hold a number or a string, so the value is turned to text
            // with String.valueOf; absent metadata or key gives null.
            Object appId = applicationInfo.metaData.get("com.hihonor.push.app_id");
            return appId == null ? null : String.valueOf(appId);
        } catch (Throwable t) {
            Logger.exception(TAG, "get honor app id failed", t);
            return null;
        }
    }

    @Nullable
    private static String getCertificateSha256(Context context, boolean separator) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Signature[] signatures;
            // SigningInfo exists from API 28; with several signers the APK content signers are
            // used, otherwise the signing history, and either way only the first certificate is
            // hashed below.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES
                );
                if (packageInfo == null || packageInfo.signingInfo == null) {
                    return null;
                }
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                } else {
                    signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                }
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES
                );
                signatures = packageInfo == null ? null : packageInfo.signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            byte[] certificateHash = digest.digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two upper-case hex digits, e.g. byte -1
            // gives FF and 10 gives 0A; with separator the pairs are joined by colons, as in
            // 0A:FF.
            for (int i = 0; i < certificateHash.length; i++) {
                if (separator && i > 0) {
                    builder.append(':');
                }
                String hex = Integer.toHexString(certificateHash[i] & 0xFF)
                        .toUpperCase(Locale.ENGLISH);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (Throwable t) {
            Logger.exception(TAG, "get certificate sha256 failed", t);
            return null;
        }
    }
}

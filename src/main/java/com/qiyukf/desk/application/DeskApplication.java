/*
 * Application entry point that starts the SDKs and exposes the React Native host. onCreate always
 * runs initCoreSdks, then runs startLoggedInServices if the privacy agreement has been accepted.
 * That method is synchronized and guarded by the volatile initialized flag, so the NIMClient, RPC,
 * work-sheet observer and pinyin setup run once after a successful pass. ensureServicesStarted
 * lets other components retry startup later, for example after the user accepts the agreement.
 */
package com.qiyukf.desk.application;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.heytap.msp.push.HeytapPushManager;
import com.netease.rn.cloudcall.CloudcallPackage;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.nimlib.StatusBarNotificationConfig;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;
import com.qiyukf.desk.push.PushManager;
import com.qiyukf.desk.push.honor.HonorPushInitializer;
import com.qiyukf.module.log.LogPulseClient;
import com.qiyukf.rpccommonlib.R;
import com.qiyukf.rpcinterface.RPCManager;

import java.util.Arrays;
import java.util.List;

import account.AccountInfoCodec;

import app.BaseApplication;

import app.session2.PrefsSdkDelegate;
import app.session2.PrefsStore;
import app.session2.SdkFacade;

import app.util.PinyinUtils;

import app.util2.PrivacyAgreementHelper;

import app.worksheet.WorkSheetManager;

import app.core.AppContext;

import app.session.AccountSession;
import app.session.SessionManager2;

import util2.ScreenUtil;
import util2.ToastUtil;

public class DeskApplication extends BaseApplication implements ReactApplication {
    /**
     * A single static instance, so the object registered with the React host is the same one
     * returned by getCloudcallPackage.
     */
    private static CloudcallPackage cloudcallPackage = new CloudcallPackage();
    /**
     * Volatile, so isDeskInitialized and ensureServicesStarted see the latest value without taking
     * the lock that startLoggedInServices holds.
     */
    private static volatile boolean initialized = false;

    public static CloudcallPackage getCloudcallPackage() {
        return cloudcallPackage;
    }

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(), cloudcallPackage);
        }
    };

    private void initCoreSdks() {
        LogPulseClient.configLog(this, false, true, null);
        // PrefsStore must be ready here, because initNim later reads the stored account through
        // PrefsStore.getAccount.
        PrefsStore.init();
        SdkFacade.init(this, new PrefsSdkDelegate());
        ScreenUtil.init(this);
        ToastUtil.init();
        ImageLoader.init();
    }

    private void initHonorPush() {
        HonorPushInitializer.initIfSupport(getApplicationContext(), false);
    }

    private void initNim() {
        // The saved account is decoded with this context and handed to NIMClient together with the
        // notification options built below.
        NIMClient.init(this, AccountInfoCodec.decodeNimAccount(this, PrefsStore.getAccount()), buildSdkOptions());
    }

    private void initHeytapPush() {
        HeytapPushManager.init(this, false);
        HeytapPushManager.isSupportPush(this);
    }

    private void initRpc() {
        RPCManager.initRPCService();
    }

    public static boolean ensureServicesStarted(Context context) {
        // Acts only when the application object is a DeskApplication; a null context or any other
        // application returns false and starts nothing.
        if (context != null && context.getApplicationContext() instanceof DeskApplication) {
            DeskApplication app = (DeskApplication) context.getApplicationContext();
            app.startLoggedInServices();
            // True only once startup has finished and privacy is accepted; startLoggedInServices
            // returns early without privacy, so this stays false until the agreement is accepted.
            return initialized && PrivacyAgreementHelper.isPrivacyAccepted();
        }

        return false;
    }

    public static boolean isDeskInitialized() {
        return initialized;
    }

    private SDKOptions buildSdkOptions() {
        SDKOptions options = new SDKOptions();
        StatusBarNotificationConfig statusBarConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig = statusBarConfig;
        statusBarConfig.contentTitle = "云客";
        statusBarConfig.notificationSmallIconId = R.drawable.ic_notice_icon;
        // Builds an android.resource URI from the package name and the raw resource id of the
        // minuet sound.
        statusBarConfig.notificationSound = "android.resource://" + getPackageName() + "/" + R.raw.minuet;
        return options;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public synchronized void startLoggedInServices() {
        // Once initialized is true, repeated calls from onCreate and ensureServicesStarted return
        // here and do nothing.
        if (!PrivacyAgreementHelper.isPrivacyAccepted() || initialized) {
            return;
        }

        initNim();
        WorkSheetManager.getInstance().registerObserver();
        initRpc();
        PinyinUtils.init();
        // Session and push setup happen only if an account is logged in now. Once initialized
        // is set they are never attempted again.
        if (AccountSession.isLoggedIn()) {
            SessionManager2.openSession();
            initHeytapPush();
            initHonorPush();
            /******消息推送
             * 推送初始化*****/
            PushManager.getInstance().init(AppContext.getAccount());
        }

        // Set last, inside the lock: if any step above throws, the flag stays false and the next
        // call repeats the whole sequence.
        initialized = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initCoreSdks();
        if (PrivacyAgreementHelper.isPrivacyAccepted()) {
            startLoggedInServices();
        }
    }
}

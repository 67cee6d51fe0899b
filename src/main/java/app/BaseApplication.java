/*
 * Application subclass that stores itself in a static field as soon as the framework attaches a
 * base context, then logs each lifecycle and memory callback before handing it to the superclass.
 * getInstance returns that stored object, so it is null until attachBaseContext has run.
 */
package app;

import android.app.Application;
import android.content.Context;

import dex.DexInstaller;

import com.qiyukf.logmodule.Logger;

import util2.AppUtil;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        instance = this;
        long before = System.currentTimeMillis();
        // The milliseconds spent in this call alone are measured here and logged only after the
        // superclass attach has completed.
        DexInstaller.install(base);
        long after = System.currentTimeMillis();
        super.attachBaseContext(base);
        Logger.log("attachBaseContext finished, spend={}ms", String.valueOf(after - before));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("onCreate=" + this, ", processName=" + AppUtil.getChannelName(this));
    }

    @Override
    public void onTerminate() {
        Logger.log("BaseApplication", "onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Logger.log("BaseApplication", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.log("BaseApplicationonTrimMemory, level={}", String.valueOf(level));
        super.onTrimMemory(level);
    }
    public static BaseApplication getInstance() {
        return instance;
    }
}

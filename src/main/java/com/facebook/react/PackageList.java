package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;
import com.qiyukf.desk.application.DeskApplication;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's React Native packages, the list that React Native's autolinking writes into an app:
 * the core package and the cloud-call module (the one instance the desk also talks to).
 */
public class PackageList {
    private final Application application;

    public PackageList(Application application) {
        this.application = application;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(new MainReactPackage(), DeskApplication.getCloudcallPackage()));
    }
}

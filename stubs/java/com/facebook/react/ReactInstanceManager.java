// Stand-in for React Native's ReactInstanceManager: no JavaScript engine runs here; it keeps the settings and
// packages the host gives it, and lists the instances whose React context was started, for tests to read. Not served
// by a registry.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    public static final List<ReactInstanceManager> started = new CopyOnWriteArrayList<>();

    private final Application application;
    private final List<ReactPackage> packages;
    private final LifecycleState lifecycleState;
    private boolean contextCreated;

    private ReactInstanceManager(Builder builder) {
        this.application = builder.application;
        this.packages = builder.packages;
        this.lifecycleState = builder.initialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void createReactContextInBackground() {
        contextCreated = true;
        started.add(this);
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public static class Builder {
        private Application application;
        private String bundleAssetName;
        private String jsMainModulePath;
        private boolean useDeveloperSupport;
        private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;
        private final List<ReactPackage> packages = new ArrayList<>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            this.bundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModulePath(String jsMainModulePath) {
            this.jsMainModulePath = jsMainModulePath;
            return this;
        }

        public Builder addPackages(List<ReactPackage> packages) {
            this.packages.addAll(packages);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            this.initialLifecycleState = state;
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}

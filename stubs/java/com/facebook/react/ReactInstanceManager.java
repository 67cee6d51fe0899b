// Stand-in for React Native's ReactInstanceManager: no JavaScript engine runs here; it keeps the packages the host
// gives it, and lists the instances whose React context was started, for tests to read. Not served by a registry.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    public static final List<ReactInstanceManager> started = new CopyOnWriteArrayList<>();

    private final List<ReactPackage> packages;

    private ReactInstanceManager(Builder builder) {
        this.packages = builder.packages;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void createReactContextInBackground() {
        started.add(this);
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public static class Builder {
        private final List<ReactPackage> packages = new ArrayList<>();

        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        public Builder setJSMainModulePath(String jsMainModulePath) {
            return this;
        }

        public Builder addPackages(List<ReactPackage> packages) {
            this.packages.addAll(packages);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}

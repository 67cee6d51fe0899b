// Stand-in for React Native's ReactApplication: the Application that owns the React Native host. Not served by a registry.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

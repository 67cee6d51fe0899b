// Stand-in for React Native's ReactPackage (the native-module bundle a host hands to React Native). Not served by a registry.
package com.facebook.react;

public interface ReactPackage {
}

// Stand-in for React Native's core package (shell.MainReactPackage). Not served by a registry.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}

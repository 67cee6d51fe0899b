// Stand-in for React Native's LifecycleState (the host's lifecycle as React Native sees it). Not served by a registry.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE
}

package com.qiyukf.desk.nimlib.sdk;

/**
 * 观察者，即 com.qiyukf.nimlib.sdk.Observer
 */
public interface Observer<T> extends com.qiyukf.nimlib.sdk.Observer<T> {
}

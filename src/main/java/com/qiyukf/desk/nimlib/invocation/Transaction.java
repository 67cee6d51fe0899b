package com.qiyukf.desk.nimlib.invocation;

import com.qiyukf.desk.nimlib.sdk.RequestCallback;

import java.lang.reflect.Method;

/**
 * 一次服务调用(或一次通知)：方法、参数、结果码与结果，以及调用方设置的回调
 */
public class Transaction {

    private Method method;
    private Object[] args;
    private String key;
    private boolean hasReturnValue;
    private boolean sync;

    private int result = 200;
    private Object reply;

    private RequestCallback callback;
    private boolean replied;

    public Transaction setMethod(Method method) {
        this.method = method;
        this.key = method.getDeclaringClass().getSimpleName() + "/" + method.getName();
        return this;
    }

    /**
     * Key for an event with no method: "Interface/observeXxx", the observers' key.
     */
    public Transaction setKey(String key) {
        this.key = key;
        return this;
    }

    public Transaction setArgs(Object[] args) {
        this.args = args;
        return this;
    }

    public Transaction setHasReturnValue(boolean hasReturnValue) {
        this.hasReturnValue = hasReturnValue;
        return this;
    }

    public Transaction setSync(boolean sync) {
        this.sync = sync;
        return this;
    }

    public Method getMethod() {
        return method;
    }

    public String getMethodName() {
        return method != null ? method.getName() : key.substring(key.indexOf('/') + 1);
    }

    public Object[] getArgs() {
        return args;
    }

    public String getKey() {
        return key;
    }

    public boolean hasReturnValue() {
        return hasReturnValue;
    }

    public boolean isSync() {
        return sync;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setReply(Object reply) {
        this.reply = reply;
    }

    public void setSuccess(Object reply) {
        this.result = 200;
        this.reply = reply;
    }

    /**
     * A reply that came before the callback waits for it; the callback then gets it at once.
     */
    public synchronized void setCallback(RequestCallback callback) {
        this.callback = callback;
        if (replied) {
            deliver();
        }
    }

    public synchronized void onReplied() {
        replied = true;
        if (callback != null) {
            deliver();
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver() {
        RequestCallback cb = callback;
        callback = null;
        if (result == 200) {
            cb.onSuccess(reply);
        } else {
            cb.onFailed(result);
        }
    }
}

/*
 * Delivers an initial event to a newly registered observer by posting it onto the Handler's thread
 * instead of calling it directly.
 */
package app.event;

import android.os.Handler;

import com.qiyukf.desk.nimlib.push.UserSession;

import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;

/**
 * 通知注册的observer
 */
class HandlerPoster {

    private Handler handler;

    HandlerPoster(Handler handler) {
        this.handler = handler;
    }

    /**
     * 发送事件
     */
    private void postEvent(final Observer observer, final Object event) {
        // The event object is captured now, but onEvent runs later, when the Handler's looper
        // reaches this Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onEvent(event);
            }
        });
    }

    /**
     * 分发消息
     */
    public void dispatchOtherClients(String key, Observer observer) {
        // Only the exact key built from AuthServiceObserver's simple name plus
        // "/observeOtherClients" triggers a post; UserSession.getClients() is read at that moment,
        // on the caller's thread.
        String className = AuthServiceObserver.class.getSimpleName() + "/observeOtherClients";
        if (key.equals(className)) {
            postEvent(observer, UserSession.getClients());
        }
    }
}

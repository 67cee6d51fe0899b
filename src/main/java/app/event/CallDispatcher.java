package app.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.desk.nimlib.biz.services.AuthServiceRemote;
import com.qiyukf.desk.nimlib.biz.services.MsgServiceRemote;
import com.qiyukf.desk.nimlib.biz.services.SystemMessageServiceRemote;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.QuickReplyService;
import com.qiyukf.desk.nimlib.sdk.msg.SystemMessageService;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import app.service.QuickReplyServiceImpl;

/**
 * 服务调用分发：observe 调用交给 ObserverRegistry，其余调用由服务实现执行；回复与事件在主线程送达
 */
public final class CallDispatcher {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static ObserverRegistry registry = new ObserverRegistry(handler);

    static {
        services.put(AuthService.class, new AuthServiceRemote());
        services.put(MsgService.class, new MsgServiceRemote());
        services.put(SystemMessageService.class, new SystemMessageServiceRemote());
        services.put(QuickReplyService.class, new QuickReplyServiceImpl());
    }

    public static void init(Context context) {
        handler = new Handler(context.getMainLooper());
        registry = new ObserverRegistry(handler);
    }

    /**
     * Runs the call with the transaction as the current request. An async call returns a future
     * bound to the transaction; a sync one returns the implementation's value.
     */
    public static Object dispatch(Transaction transaction) {
        if (registry.handleObserve(transaction)) {
            return null;
        }
        Object service = services.get(transaction.getMethod().getDeclaringClass());
        if (service == null) {
            throw new IllegalStateException("no service for " + transaction.getKey());
        }
        Object ret;
        CurrentRequestHolder.setCurrent(transaction);
        try {
            ret = transaction.getMethod().invoke(service, transaction.getArgs());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            CurrentRequestHolder.clear();
        }
        if (transaction.isSync() || !transaction.hasReturnValue()) {
            return ret;
        }
        return new AsyncMarker(transaction, ret instanceof com.qiyukf.desk.nimlib.sdk.AbortableFuture ? (com.qiyukf.desk.nimlib.sdk.AbortableFuture) ret : null);
    }

    /**
     * Hands the result to the caller's callback on the main thread.
     */
    public static void reply(final Transaction transaction) {
        handler.post(transaction::onReplied);
    }

    /**
     * Delivers an event to the observers of its key on the main thread.
     */
    public static void notify(final Transaction event) {
        handler.post(() -> registry.dispatch(event));
    }
}

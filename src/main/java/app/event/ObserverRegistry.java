/*
 * Keeps observers in lists per request key. handleObserve turns an observe-style call into an add
 * or a remove, and dispatch hands the first argument of an event request to every observer under
 * its key. The map is shared by all paths, and each list is guarded by its own lock.
 */
package app.event;

import com.qiyukf.desk.nimlib.invocation.Transaction;
import android.os.Handler;

import com.qiyukf.desk.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 观察者注册
 */
public final class ObserverRegistry {

    private final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();
    private final HandlerPoster poster;

    ObserverRegistry(Handler handler) {
        this.poster = new HandlerPoster(handler);
    }

    /**
     * 注册或移除观察者(从观察者管理者的map中）
     * @return T:处理成功 F:处理失败
     */
    @SuppressWarnings("unchecked")
    public boolean handleObserve(Transaction request) {
        // Only calls shaped like observeX(Observer, Boolean) qualify; any other shape returns
        // false so the caller can handle the request another way.
        if (!request.getMethodName().startsWith("observe")) {
            return false;
        }

        Object[] args = request.getArgs();
        if (args == null || args.length != 2) {
            return false;
        }
        Object obj = args[0];
        if (!(obj instanceof Observer)) {
            return false;
        }

        Object arg = args[1];
        if (!(arg instanceof Boolean)) {
            return false;
        }

        Observer observer = (Observer) obj;
        if ((Boolean) arg) {
            addObserver(request.getKey(), observer);
            // A new observer of the other-clients key gets the current client list posted to it
            // right away.
            poster.dispatchOtherClients(request.getKey(), observer);
        } else {
            removeObserver(request.getKey(), observer);
        }
        return true;
    }

    /**
     * 注册观察者（添加到观察者管理者的map中）
     */
    private void addObserver(String key, Observer observer) {

        List<Observer> oldObservers;
        // Lookup and insert share one lock, so two threads adding the first observer for a key
        // cannot each create a list and lose one. Duplicates are kept, so adding the same observer
        // twice delivers each event twice.
        synchronized (observers) {
            oldObservers = observers.get(key);
            if (oldObservers == null) {
                oldObservers = new ArrayList<>();
                observers.put(key, oldObservers);
            }
        }

        synchronized (oldObservers) {
            oldObservers.add(observer);
        }
    }

    /**
     * 解绑
     */
    private void removeObserver(String key, Observer observer) {
        List<Observer> oldObservers = observers.get(key);
        if (oldObservers != null) {
            synchronized (oldObservers) {
                // Removes one occurrence; an emptied list stays in the map.
                oldObservers.remove(observer);
            }
        }
    }

    /**
     * 处理事件
     */
    @SuppressWarnings("unchecked")
    boolean dispatch(Transaction request) {
        String key = request.getKey();
        List<Observer> oldObservers = observers.get(key);
        if (oldObservers != null) {
            final List<Observer> getImmutableList;
            synchronized (oldObservers) {
                // Observers are called on a copy, outside the lock, so one may register or
                // unregister during onEvent. A key whose list has become empty still returns true.
                getImmutableList = new ArrayList<>(oldObservers);
            }
            for (Observer observer : getImmutableList) {
                observer.onEvent(request.getArgs()[0]);
            }

            return true;
        }

        return false;
    }
}

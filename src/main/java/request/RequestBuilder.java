/*
 * Collects a callback, a timeout and integer-keyed tags, then builds calls through a connection
 * channel wrapped around one task executor. Every call from this builder shares that executor.
 * Setters return the builder for chaining.
 */
package request;

import executor.MessageDao;
import com.qiyukf.desk.nimlib.common.infra.TaskExecutor;

import android.util.SparseArray;

import net.Call;
import net.Callback;
import net.ConnectionChannel;
import net.SocketChannelWrapper;

public final class RequestBuilder {
    private Callback callback;
    private final SparseArray<Object> tags = new SparseArray<>();
    private TaskExecutor engine = new TaskExecutor();
    private long timeout;

    private SocketChannelWrapper createEngine() {
        return new ConnectionChannel(engine);
    }

    /**
     * Each load creates a new ConnectionChannel over the same executor and passes it the current
     * tags, callback and timeout.
     */
    public Call load(String url, int type) {
        return createEngine().getDispatcher().newCall(url, type, this.tags, this.callback, this.timeout);
    }

    public RequestBuilder setTimeout(long timeout2) {
        this.timeout = timeout2;
        return this;
    }

    public void shutdown() {
        MessageDao messageDao = this.engine;
        if (messageDao != null) {
            messageDao.shutdown();
        }
    }

    // A null value removes the tag stored under the key.
    public <T> RequestBuilder setTag(int key, T value) {
        // Both branches lock the tag array because SparseArray is not thread-safe.
        if (value == null) {
            synchronized (this.tags) {
                this.tags.remove(key);
            }
        } else {
            synchronized (this.tags) {
                this.tags.put(key, value);
            }
        }
        return this;
    }

    public RequestBuilder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }
}

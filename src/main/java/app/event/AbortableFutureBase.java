/*
 * Base for futures whose result is handed in at construction; setCallback discards its callback,
 * so no callback is ever called through it.
 */
package app.event;

import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;

public abstract class AbortableFutureBase<T> implements AbortableFuture<T> {

    protected T result;

    public AbortableFutureBase(T result) {
        this.result = result;
    }

    @Override
    public void setCallback(RequestCallback callback) {
    }

}

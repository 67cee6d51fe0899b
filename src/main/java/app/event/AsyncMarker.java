package app.event;

import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;

/**
 * 异步调用的返回手柄：设置回调即绑定到调用的事务；abort 交给服务实现给出的手柄
 */
public class AsyncMarker implements AbortableFuture {

    private final Transaction transaction;
    private final AbortableFuture abortable;

    AsyncMarker(Transaction transaction, AbortableFuture abortable) {
        this.transaction = transaction;
        this.abortable = abortable;
    }

    @Override
    public void setCallback(RequestCallback callback) {
        transaction.setCallback(callback);
    }

    @Override
    public boolean abort() {
        return abortable != null && abortable.abort();
    }
}

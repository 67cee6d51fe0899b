/*
 * Tracks the Transaction being handled on each thread through a ThreadLocal, so code on that
 * thread can read it without passing it along.
 */
package app.event;

import com.qiyukf.desk.nimlib.invocation.Transaction;

public abstract class CurrentRequestHolder {

    private static final ThreadLocal<Transaction> holder = new ThreadLocal<>();

    public static final void setCurrent(Transaction request) {
        holder.set(request);
    }

    /**
     * Sets null instead of removing the entry, so getCurrent afterwards returns null, as on a
     * thread that never set one.
     */
    public static final void clear() {
        holder.set(null);
    }


    /**
     * 当前线程正在执行的请求
     */
    protected Transaction getCurrent() {
        return holder.get();
    }
}

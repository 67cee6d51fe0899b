package app.event;

public abstract class CurrentRequestHolder {

    /**
     * Each thread sees only the request that it set itself.
     */
    private static final ThreadLocal<ChartRenderer> holder = new ThreadLocal<>();

    public static final void setCurrent(ChartRenderer request) {
        holder.set(request);
    }

    public static final void clear() {
        holder.set(null);
    }


    /**
     * 当前线程正在执行的请求
     */
    protected ChartRenderer getCurrent() {
        return holder.get();
    }
}

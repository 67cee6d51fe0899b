package time;

/**
 * 服务器时间校准：以服务器给出的时间戳记下与本机时钟的偏差
 */
public class ServerTimeSync {

    private static volatile long offset;

    /**
     * A time stamped by the server just now (e.g. a sent message's time).
     */
    public static void adjust(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
        }
    }
}

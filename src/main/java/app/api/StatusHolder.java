package app.api;

/**
 * The status code of one request: the HTTP status, then the body's code once it is parsed.
 */
public class StatusHolder {

    private volatile int code;

    public int get() {
        return code;
    }

    public void set(int code) {
        this.code = code;
    }
}

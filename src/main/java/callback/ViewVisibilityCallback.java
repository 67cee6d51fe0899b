package callback;

/**
 * A view that is told when it becomes visible or hidden on screen and can say whether it is.
 */
public interface ViewVisibilityCallback {

    void onVisibilityChanged(boolean visible);

    boolean isVisible();
}

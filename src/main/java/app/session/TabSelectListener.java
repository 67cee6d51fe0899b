package app.session;

/**
 * Told the total unread count of the online sessions whenever it changes
 * (SessionManager.registerUnreadListener).
 */
public interface TabSelectListener {
    void onUnreadCountChanged(int unreadCount);
}

/*
 * Runnable posted to the main handler on an avatar cache miss; it carries what the repost needs
 * and starts a fetch at the default size.
 */
package app.notification;

import app.model3.ChatSession;
import com.qiyukf.desk.widget.imageview.ImageLoader;

/**
 * 获取远程头像
 */
class AvatarLoadTask implements Runnable {
    final MessageNotifier.AvatarBitmapProvider provider;
    final String avatar;
    final boolean onlyAlertOnce;
    final ChatSession session;
    final String name;

    AvatarLoadTask(MessageNotifier.AvatarBitmapProvider provider, String avatar,
                          boolean onlyAlertOnce, ChatSession session, String name) {
        this.provider = provider;
        this.avatar = avatar;
        this.onlyAlertOnce = onlyAlertOnce;
        this.session = session;
        this.name = name;
    }

    @Override
    public void run() {
        // The callback reads avatar, onlyAlertOnce, session and name from this task to cache the
        // image and repost.
        ImageLoader.fetchBitmap(avatar, ImageLoader.DEFAULT_SIZE, ImageLoader.DEFAULT_SIZE, new AvatarLoadCallback(this));
    }

}

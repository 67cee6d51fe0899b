/*
 * Finishes an avatar fetch started by AvatarLoadTask: it caches the bitmap under its URL, then
 * reposts the notification so the cached image can be used; a failed fetch leaves the drawn
 * default avatar in place.
 */
package app.notification;

import android.graphics.Bitmap;

import com.qiyukf.desk.widget.imageview.ImageLoader;

class AvatarLoadCallback implements ImageLoader.LoadCallback {
    final AvatarLoadTask task;

    AvatarLoadCallback(AvatarLoadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        ImageLoader.cacheBitmap(task.avatar, bitmap);
        // onlyAlertOnce holds the original needClear, so the repost goes through the same entry
        // point as the first post.
        if (task.onlyAlertOnce) {
            MessageNotifier.notifyMessage(task.session.getRecentContact(), task.name);
        } else {
            MessageNotifier.notifyMessageSilently(task.session.getRecentContact(), task.name);
        }
    }

    @Override
    public void onFailure(Throwable e) {
    }

}

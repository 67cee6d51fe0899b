/*
 * Declares what a rich-text renderer needs for images: URL loading and preloading that report a
 * bitmap or a failure, a width limit and a placeholder.
 */
package app.richtext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageGetter {
	void preloadImage(String url, ImageCallback callback);

	void loadImage(String url, ImageCallback callback);

	boolean isAvailable();

	int getMaxWidth();

	Drawable getPlaceholder();

	public interface ImageCallback {
		void onImageLoaded(Bitmap bm);

		void onImageFailed();
	}
}

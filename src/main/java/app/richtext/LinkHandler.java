/*
 * Receives rich-text clicks: an image by its list position, a link URL, or a named tag with JSON.
 */
package app.richtext;

import android.content.Context;

import java.util.List;

public interface LinkHandler {

	void onImageClick(Context context, List<String> imageUrlList, int position);

	void onLinkClick(Context context, String url);

	void onTagClick(Context context, String name, String json);
}

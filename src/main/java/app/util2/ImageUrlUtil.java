package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.qiyukf.desk.ui.chat.activity.message.UrlImagePreviewActivity;
import com.qiyukf.desk.widget.imageview.ImageLoader;

import app.chat.UrlSpan;
import app.richtext.ImageGetter;
import app.richtext.LinkHandler;
import app.richtext.RichText;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich-text (HTML) message content: as one plain text, with each image as "[图片]", for previews,
 * copying and search; and rendered into a TextView with its images, at most the given width.
 */
public final class ImageUrlUtil {

    private static final String IMAGE_TEXT = "[图片]";

    /**
     * The text of the HTML, tags dropped, entities decoded, images as "[图片]" and trailing line
     * breaks removed: "<p>a&amp;b<img src='x'></p>" gives "a&b[图片]". Null gives "".
     */
    public static String toPlainText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String text = fromHtml(html).toString().replace("\uFFFC", IMAGE_TEXT);
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        return text.substring(0, end);
    }

    public static String convert(String html) {
        return toPlainText(html);
    }

    public static String convertRichText(String html) {
        return toPlainText(html);
    }

    public static String getHtmlText(String html) {
        return toPlainText(html);
    }

    public static String normalize(String html) {
        return toPlainText(html);
    }

    public static String toDisplayText(String html) {
        return toPlainText(html);
    }

    public static String toSimpleContent(String html) {
        return toPlainText(html);
    }

    public static String getUrl(String html) {
        return toPlainText(html);
    }

    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(String html) {
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static boolean isNetworkUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * The image itself rather than its thumbnail: the URL without a thumbnail query.
     */
    public static String toOriginalUrl(String url) {
        int query = url == null ? -1 : url.indexOf('?');
        if (query < 0) {
            return url;
        }
        String params = url.substring(query + 1);
        return params.contains("thumbnail=") || params.contains("imageView") ? url.substring(0, query) : url;
    }

    /**
     * Renders the HTML into the view with images at most maxWidth pixels wide.
     */
    public static void setRichText(TextView textView, String html, int maxWidth) {
        RichText.from(html).setImageGetter(new UrlImageGetter(maxWidth)).setLinkHandler(LINKS).into(textView);
    }

    /**
     * Taps in a rich text: a link opens as a link in a chat text does, an image opens the image
     * viewer on it among the text's images. RichText hands an <a> link over as a tag click named
     * by its href.
     */
    private static final LinkHandler LINKS = new LinkHandler() {
        @Override
        public void onImageClick(Context context, List<String> imageUrlList, int position) {
            UrlImagePreviewActivity.launch(context, new ArrayList<>(imageUrlList), position);
        }

        @Override
        public void onLinkClick(Context context, String url) {
            UrlSpan.openUrl(context, url);
        }

        @Override
        public void onTagClick(Context context, String name, String json) {
            onLinkClick(context, name);
        }
    };

    /**
     * Renders the HTML with images as wide as the screen less the margin.
     */
    public static void loadRichText(TextView textView, String html, int margin) {
        setRichText(textView, html, util2.ScreenUtil.getScreenWidth() - margin);
    }

    /**
     * Renders the HTML with images at most width wide; with singleLine the text keeps to one
     * line.
     */
    public static void setHtmlText(TextView textView, String html, int width, boolean singleLine) {
        textView.setSingleLine(singleLine);
        setRichText(textView, html, width);
    }

    /**
     * Renders the HTML with images as wide as the screen less padding on both sides; selectable
     * lets the user select and copy the text.
     */
    public static void display(TextView textView, String html, int padding, boolean selectable) {
        setRichText(textView, html, util2.ScreenUtil.getScreenWidth() - 2 * padding);
        textView.setTextIsSelectable(selectable);
    }

    /**
     * Loads a rich text's images through ImageLoader, scaled down to the width.
     */
    private static final class UrlImageGetter implements ImageGetter {
        private final int maxWidth;

        UrlImageGetter(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        @Override
        public void preloadImage(String url, ImageCallback callback) {
            loadImage(url, callback);
        }

        @Override
        public void loadImage(String url, final ImageCallback callback) {
            ImageLoader.fetchBitmap(url, new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    callback.onImageLoaded(bitmap);
                }

                @Override
                public void onFailure(Throwable t) {
                    callback.onImageFailed();
                }
            });
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public int getMaxWidth() {
            return maxWidth;
        }

        @Override
        public Drawable getPlaceholder() {
            return new ColorDrawable(0xFFEEEEEE);
        }
    }
}

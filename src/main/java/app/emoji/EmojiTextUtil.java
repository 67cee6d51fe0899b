package app.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.qiyukf.desk.widget.imageview.ImageLoader;

/**
 * Turns message text into what text views show. The app ships no emoji images, so emoji tags such
 * as [微笑] stay as their text; html text with &lt;img&gt; tags shows its images once loaded.
 */
public final class EmojiTextUtil {

    public static SpannableString parseEmoji(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }

    public static void setEmojiText(Context context, TextView textView, String text) {
        textView.setText(parseEmoji(context, text));
    }

    /** Re-renders the emoji of the count characters edited at start (none without emoji images). */
    public static void applyEmoji(Context context, Editable editable, int start, int count) {
    }

    /** Whether the text carries html image tags. */
    public static boolean hasInlineImages(String content) {
        return content != null && content.contains("<img");
    }

    /** The html text with its images, which fill in (and re-lay out textView) as they load. */
    public static CharSequence buildSpannableWithImages(Context context, String content, TextView textView) {
        Html.ImageGetter getter = source -> {
            LevelListDrawable holder = new LevelListDrawable();
            if (!TextUtils.isEmpty(source)) {
                ImageLoader.fetchBitmap(source, new ImageLoader.LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        Drawable image = new BitmapDrawable(context.getResources(), bitmap);
                        int width = Math.min(bitmap.getWidth(), textView.getWidth() > 0 ? textView.getWidth() : bitmap.getWidth());
                        int height = bitmap.getHeight() * width / Math.max(1, bitmap.getWidth());
                        holder.addLevel(1, 1, image);
                        holder.setBounds(0, 0, width, height);
                        holder.setLevel(1);
                        textView.setText(textView.getText());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }
            return holder;
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, getter, null);
        }
        return Html.fromHtml(content, getter, null);
    }
}

package app.richtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Html's image source for RichText: each image shows as the getter's placeholder at once and is
 * swapped for the loaded picture, scaled down to the getter's maximum width, when it arrives.
 */
class ImageLoaderGetter implements Html.ImageGetter {

    private static final int DEFAULT_SIZE = 200;

    private TextView textView;
    private ImageGetter imageGetter;
    private String html;

    void setTextView(TextView textView) {
        this.textView = textView;
    }

    void setImageGetter(ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
    }

    void setHtml(String html) {
        this.html = html;
    }

    @Override
    public Drawable getDrawable(String source) {
        final SwappableDrawable drawable = new SwappableDrawable();
        if (imageGetter == null) {
            return drawable;
        }
        final int maxWidth = imageGetter.getMaxWidth() > 0 ? imageGetter.getMaxWidth() : DEFAULT_SIZE;
        Drawable placeholder = imageGetter.getPlaceholder();
        if (placeholder != null) {
            drawable.show(placeholder, maxWidth / 2, maxWidth / 2);
        }
        if (!imageGetter.isAvailable()) {
            return drawable;
        }
        final TextView view = textView;
        imageGetter.loadImage(source, new ImageGetter.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bm) {
                int width = bm.getWidth();
                int height = bm.getHeight();
                if (width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.show(new BitmapDrawable(view.getResources(), bm), width, height);
                // Setting the same text again lays the line out for the new size.
                view.setText(view.getText());
            }

            @Override
            public void onImageFailed() {
            }
        });
        return drawable;
    }

    /**
     * Stands in the text for an image and draws whatever it currently shows.
     */
    private static final class SwappableDrawable extends BitmapDrawable {
        private Drawable shown;

        @SuppressWarnings("deprecation")
        SwappableDrawable() {
            super();
        }

        void show(Drawable d, int width, int height) {
            shown = d;
            d.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            if (shown != null) {
                shown.draw(canvas);
            }
        }
    }
}

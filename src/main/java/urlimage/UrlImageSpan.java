/*
 * An ImageSpan that shows a default drawable until a network image arrives. getDrawable starts a
 * load each time it is called while loaded is false. On success, the callback scales the bitmap,
 * writes it into the span's framework fields by reflection, marks the span as loaded and sets the
 * TextView's text again, so the span is measured and drawn with the new image.
 */
package urlimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import app.BaseApplication;

import transition.Transition;

import target.SimpleTarget;

import imageloader.ImageLoader;

import com.qiyukf.logmodule.Logger;

import java.lang.reflect.Field;

/**
 * 网络图片替换span
 */

public class UrlImageSpan extends ImageSpan {

    private String url;

    private boolean loaded;

    private TextView textView;

    public UrlImageSpan(Context context, String url, TextView textView) {
        // The default drawable is what super.getDrawable returns until the loaded image has been
        // written in.
        super(context, R.drawable.ic_image_preview_default_background);
        this.url = url;
        this.textView = textView;
    }

    /**
     * Scales both axes by the same factor with filtering, so a 200 by 100 bitmap at 0.7 becomes
     * about 140 by 70.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    @Override
    public Drawable getDrawable() {
        // loaded only becomes true after a successful swap, so a failed load or a reflection error
        // leads to a new request on the next call.
        if (!loaded) {
            ImageLoader.with(BaseApplication.getInstance())
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(100, 100) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            Logger.error("UrlImageSpan 加载网络图片异常", e.getMessage());
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Resources resources = textView.getContext().getResources();
                            resource = scaleBitmap(resource, 0.7f);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, resource);
                            // The bounds follow the drawable's intrinsic size, so the span's width
                            // and height are those of the scaled bitmap.
                            bitmapDrawable.setBounds(0, 0,
                                    bitmapDrawable.getIntrinsicWidth(),
                                    bitmapDrawable.getIntrinsicHeight());

                            try {
                                Field field = ImageSpan.class.getDeclaredField("mDrawable");
                                field.setAccessible(true);
                                field.set(UrlImageSpan.this, bitmapDrawable);

                                // The parent class caches the drawable; clearing this cache makes
                                // the next getDrawable read the replaced mDrawable instead of the
                                // old default.
                                field = DynamicDrawableSpan.class.getDeclaredField("mDrawableRef");
                                field.setAccessible(true);
                                field.set(UrlImageSpan.this, null);

                                loaded = true;
                                // Setting the same text again makes the TextView lay out and draw
                                // its spans once more, and that picks up the new drawable and its
                                // bounds.
                                textView.setText(textView.getText());
                            } catch (IllegalAccessException e) {
                                Logger.error("UrlImageSpan 加载网络图片异常", e.getMessage());
                            } catch (NoSuchFieldException e) {
                                Logger.error("UrlImageSpan 加载网络图片异常", e.getMessage());
                            }
                        }
                    });
        }

        return super.getDrawable();
    }
}

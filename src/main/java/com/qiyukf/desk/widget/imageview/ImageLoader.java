package com.qiyukf.desk.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.BaseApplication;

import com.qiyukf.desk.R;

import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import util2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载图片工具类
 */
public class ImageLoader {

    /**
     * Callback for fetchBitmap. onFailure receives an IllegalStateException that names the path
     * that failed.
     */
    public interface LoadCallback {
        void onSuccess(Bitmap bitmap);
        void onFailure(Throwable t);
    }

    public static final int DEFAULT_SIZE    = ScreenUtil.dpToPx(60.0F);

    /**
     * Set only by init and read by fetchBitmap; it stays null until init is called.
     */
    private static Context appContext;
    private static List<String> schemes;
    /**
     * The limit is in bytes because sizeOf returns each bitmap's allocation size. For example, a
     * 200x200 ARGB_8888 bitmap costs 160,000 bytes, so about 65 of them fit.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1024 * 1024 * 10) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount();
        }
    };

    /**
     * 取消正在加载的图片
     */
    public static void clearRequest(ImageView imageView) {
        Glide.with(imageView.getContext()).clear(imageView);
    }

    public static void loadImage(String path, ImageView imageView, int size) {
        // Both callbacks return false, so Glide still handles the result itself, setting the
        // bitmap or the error drawable on the view.
        RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // The key is the raw path, not the normalized URL, so a later getCachedBitmap must
                // use the same string.
                cacheBitmap(path, resource);
                return false;
            }
        };

        // size is a drawable resource id (HeadImageView passes its default image): the same one
        // goes to the placeholder and the error image; zero or below skips them.
        if (size > 0) {
            Glide.with(imageView.getContext())
                    .asBitmap()
                    .load(normalizeUrl(path))
                    .placeholder(size)
                    .error(size)
                    .listener(listener)
                    .dontAnimate()
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .asBitmap()
                    .load(normalizeUrl(path))
                    .listener(listener)
                    .dontAnimate()
                    .into(imageView);
        }
    }


    public static void loadWithPlaceholder(String url, ImageView imageView) {
        loadWithOptions(url, imageView, false);
    }

    public static void loadResized(String url, ImageView imageView, int width, int height) {
        // override makes Glide decode to exactly width x height instead of the view's measured
        // size.
        Glide.with(imageView.getContext())
                .load(normalizeUrl(url))
                .placeholder(R.mipmap.ys_ic_avatar_default)
                .error(R.mipmap.ys_ic_avatar_load_failed)
                .override(width, height)
                .into(imageView);
    }

    public static void loadWithOptions(String url, ImageView imageView, boolean fade) {
        RequestBuilder<Drawable> builder = Glide.with(imageView.getContext())
                .load(normalizeUrl(url))
                .placeholder(R.mipmap.ys_ic_avatar_default)
                .error(R.mipmap.ys_ic_avatar_load_failed);
        // Only when fade is true is a cross-fade added; loadWithPlaceholder passes false.
        if (fade) {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        builder.into(imageView);
    }

    public static void clearCache() {
        bitmapCache.evictAll();
    }

    public static Bitmap getCachedBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap cachedBitmap = bitmapCache.get(url);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        } else {
            // Reached both when there is no entry and when the entry was recycled. remove does
            // nothing for a missing key.
            bitmapCache.remove(url); // 竟然被回收了
            return null;
        }
    }

    public static void init() {
        appContext = BaseApplication.getInstance();
    }

    @SuppressWarnings("ConstantConditions")
    public static boolean isRemoteUrl(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return false;
        }
        // The scheme list is built on the first call and reused after that.
        if (schemes == null) {
            schemes = new ArrayList<String>(5);
            schemes.add("http://");
            schemes.add("https://");
            schemes.add("file://");
            schemes.add("content://");
            schemes.add("android.resource://");
        }
        for (String scheme : schemes) {
            if (avatar.toLowerCase().startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载图片到Bitmap
     *
     * @param accessPath  图片路径
     * @param width       图片宽度
     * @param height      图片高度
     * @param l 回调接口
     */
    public static void fetchBitmap(String accessPath, int width, int height, final LoadCallback l) {
        // A non-positive width or height turns both into Integer.MIN_VALUE, which is Glide's
        // Target.SIZE_ORIGINAL, so the image loads at its full size.
        if (width <= 0 || height <= 0) {
            width = height = Integer.MIN_VALUE;
        }
        // Uses the application context from init, so the load is not tied to any screen's
        // lifecycle.
        Glide.with(appContext)
                .asBitmap()
                .load(normalizeUrl(accessPath))
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (l != null)
                            l.onSuccess(resource);
                    }

                    @Override
                    public void onLoadFailed(final Drawable errorDrawable) {
                        if (l != null)
                            l.onFailure(new IllegalStateException("image load failed: " + accessPath));
                    }
                });
    }


    /**
     * 加载图片到Bitmap
     *
     * @param accessPath 图片路径
     * @param l  回调接口
     */
    public static void fetchBitmap(String accessPath, final LoadCallback l) {
        // Passing 0 x 0 selects the original-size path in the overload above.
        fetchBitmap(accessPath, 0, 0, l);
    }

    private static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            String trimmed = url.trim();
            if (trimmed.startsWith("http://")) {
                String httpsUrl = "https://";
                httpsUrl += trimmed.substring(7);
                return httpsUrl;
            } else {
                return trimmed;
            }
        }
    }

    public static void cacheBitmap(String url, Bitmap bitmap) {
        // Empty keys, null bitmaps and recycled bitmaps are not stored.
        if (!TextUtils.isEmpty(url) && bitmap != null && !bitmap.isRecycled()) {
            bitmapCache.put(url, bitmap);
        }
    }

}

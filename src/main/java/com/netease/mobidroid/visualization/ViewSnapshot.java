/*
 * Captures screenshots of the root views of a set of live activities, storing each as a PNG
 * redrawn at a fixed client density together with an MD5 hash of that PNG. RootViewFinder is a
 * Callable. findInActivities supplies the activities, then call() builds one RootViewInfo per
 * activity and screenshots each through takeScreenshot. takeScreenshot tries View's createSnapshot
 * by reflection and falls back to the drawing cache, then passes the bitmap to
 * CachedBitmap.recreate, which redraws it and recomputes the hash. writeBitmapJSON later emits
 * that bitmap as a JSON value, and one CachedBitmap is shared by every RootViewInfo the finder
 * produces.
 */
package com.netease.mobidroid.visualization;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.netease.mobidroid.utils.ClassNameCache;
import com.netease.mobidroid.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ViewSnapshot {


    /**
     * Builds the helpers once per snapshot: a handler on the main looper, a single reusable
     * RootViewFinder, and a class-name cache bounded at MAX_CLASS_NAME_CACHE_SIZE entries.
     */
    public ViewSnapshot(List<PropertyDescription> properties) {
        mProperties = properties;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mRootViewFinder = new RootViewFinder();
        mClassnameCache = new ClassNameCache(MAX_CLASS_NAME_CACHE_SIZE);
    }

    /**
     * Holds a reusable RGB_565 bitmap and the hash of its last PNG encoding. recreate and
     * writeBitmapJSON synchronize on the same instance, so a write never overlaps a redraw.
     */
    private static class CachedBitmap {
        private String mImageHash = "";
        private final Paint mPaint;
        private Bitmap mCached;

        public CachedBitmap() {
            // FILTER_BITMAP_FLAG smooths the image when the draw in recreate scales the source
            // down or up.
            mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            mCached = null;
        }

        /**
         * Turns each byte into two upper-case hex digits, high nibble first. For example, byte
         * 0xA3 (-93 as a Java byte) gives (b >> 4) & 0x0F = 10 -> 'A' and b & 0x0F = 3 -> '3'. The
         * mask removes the sign extension from the shift.
         */
        private String toHex(byte[] bytes) {
            String hs = "";
            for (int i = 0; i < bytes.length; i++) {
                String byteValue = "0123456789ABCDEF";
                hs = hs + byteValue.charAt((bytes[i] >> 4) & 0x0F);
                hs = hs + byteValue.charAt(bytes[i] & 0x0F);
            }
            return hs;
        }

        public String getImageHash() {
            return mImageHash;
        }

        /**
         * Reallocates only when the requested size differs from the current bitmap, so screenshots
         * of an unchanged size reuse memory. If the allocation runs out of memory, mCached stays
         * null: nothing is drawn and mImageHash keeps its previous value.
         */
        public synchronized void recreate(int width, int height, int densityDpi, Bitmap sourceBitmap) {
            if (mCached == null || mCached.getWidth() != width || mCached.getHeight() != height) {
                try {
                    mCached = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    mCached = null;
                }

                if (null != mCached) {
                    mCached.setDensity(densityDpi);
                }
            }

            if (null != mCached) {
                final Canvas scaledCanvas = new Canvas(mCached);
                // mCached is tagged with the client density, so drawBitmap scales the source by
                // the ratio of the two densities. For example, a 480 dpi source drawn onto the 160
                // dpi target is drawn at one third of its size, which fills the bitmap that
                // takeScreenshot sized to match.
                scaledCanvas.drawBitmap(sourceBitmap, 0, 0, mPaint);
                try {
                    final ByteArrayOutputStream imageByteArrayStream = new ByteArrayOutputStream();
                    mCached.compress(Bitmap.CompressFormat.PNG, 100, imageByteArrayStream);
                    final byte[] imageByteArray = imageByteArrayStream.toByteArray();
                    // The digest is taken over the PNG bytes, so identical screenshots yield the
                    // same 32-character hex string. If anything fails, the previous hash is kept
                    // and only logged.
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(imageByteArray);
                    byte[] digest = md.digest();
                    String hexDigest = toHex(digest);
                    mImageHash = hexDigest;
                } catch (Exception ex) {
                    LogUtil.e(LOGTAG, "CachedBitmap.recreate;Create image_hash error=" + ex);
                }
            }
        }

        /**
         * Writes a JSON value to dest: the bare token null when no bitmap exists or it has zero
         * width or height, otherwise a quoted Base64 string of the bitmap's PNG encoding.
         */
        public synchronized void writeBitmapJSON(Bitmap.CompressFormat format, int quality, OutputStream dest) throws IOException {
            if (null == mCached || mCached.getWidth() == 0 || mCached.getHeight() == 0) {
                final String emptyString = "null";
                dest.write(emptyString.getBytes());
            } else {
                dest.write('"');
                // NO_WRAP keeps the Base64 on one line so the JSON string has no line breaks; the
                // wrapper is closed to finish the encoding, and NO_CLOSE keeps dest open for the
                // closing quote.
                final OutputStream wrapstream = new Base64OutputStream(dest, Base64.NO_WRAP | Base64.NO_CLOSE);
                mCached.compress(Bitmap.CompressFormat.PNG, 100, wrapstream);
                wrapstream.close();
                dest.write('"');
            }
        }
    }

    /**
     * Record for one activity's root view. The names and view are fixed at construction, while
     * screenshot and scale start empty and at 1.0 until takeScreenshot fills them.
     */
    private static class RootViewInfo {
        public RootViewInfo(String theName, String thePath, View theView) {
            activityName = theName;
            pageName = thePath;
            rootView = theView;
            screenshot = null;
            scale = 1.0f;
        }

        public final String activityName;
        public final String pageName;
        public final View rootView;
        public CachedBitmap screenshot;
        public float scale;
    }

    /**
     * Lists the root view of each live activity and screenshots it. mRootViews and mCachedBitmap
     * are reused by every call.
     */
    private static class RootViewFinder implements Callable<List<RootViewInfo>> {
        public RootViewFinder() {
            mClientDensity = DisplayMetrics.DENSITY_DEFAULT;
            mDisplayMetrics = new DisplayMetrics();
            mRootViews = new ArrayList<RootViewInfo>();
            mCachedBitmap = new CachedBitmap();
        }

        /**
         * Obtains a bitmap of the root view, rescales it to mClientDensity through the shared
         * CachedBitmap, and records the scale and bitmap on info.
         */
        private void takeScreenshot(final RootViewInfo info) {
            final View rootView = info.rootView;

            Bitmap rootViewBitmap = null;
            Boolean originalCacheState = null;
            try {
                // createSnapshot is not public API, so it is looked up and opened by reflection.
                // Every failure below only logs and leaves rootViewBitmap null for the
                // drawing-cache path.
                final Method createSnapshot = View.class.getDeclaredMethod("createSnapshot", new Class[]{Bitmap.Config.class, Integer.TYPE, Boolean.TYPE});
                createSnapshot.setAccessible(true);
                rootViewBitmap = (Bitmap) createSnapshot.invoke(rootView, Bitmap.Config.RGB_565, Color.WHITE, false);
            } catch (NoSuchMethodException e) {
                LogUtil.i(LOGTAG, "Can't call createSnapshot, will use drawCache", e);
            } catch (IllegalArgumentException e) {
                LogUtil.i(LOGTAG, "Can't call createSnapshot with arguments", e);
            } catch (InvocationTargetException e) {
                LogUtil.e(LOGTAG, "Exception when calling createSnapshot", e);
            } catch (IllegalAccessException e) {
                LogUtil.e(LOGTAG, "Can't access createSnapshot, using drawCache", e);
            } catch (ClassCastException e) {
                LogUtil.e(LOGTAG, "createSnapshot didn't return a bitmap?", e);
            }

            try {
                if (null == rootViewBitmap) {
                    // The prior cache state is saved only on this path. That lets the cache be
                    // switched back off when it was off before. When createSnapshot succeeded,
                    // originalCacheState stays null and the cache is left untouched.
                    originalCacheState = rootView.isDrawingCacheEnabled();
                    rootView.setDrawingCacheEnabled(true);
                    rootView.buildDrawingCache(true);
                    rootViewBitmap = rootView.getDrawingCache();
                }
            } catch (RuntimeException e) {
                LogUtil.w(LOGTAG, "Can't take a bitmap snapshot of view " + rootView + ", skipping for now.", e);
            }

            float scale = 1.0f;
            if (null != rootViewBitmap) {
                final int sourceDensity = rootViewBitmap.getDensity();
                // A bitmap with DENSITY_NONE keeps scale 1.0. Otherwise, for example, a 480 dpi
                // source gives 160 / 480 = 0.333.
                if (sourceDensity != Bitmap.DENSITY_NONE) {
                    scale = ((float) mClientDensity) / ((float) sourceDensity);
                }

                final int rawW = rootViewBitmap.getWidth();
                final int rawH = rootViewBitmap.getHeight();
                // Adding 0.5 before truncating rounds to the nearest pixel. For example, 1080 px
                // at scale 1/3 gives (int)(360.0 + 0.5) = 360.
                final int destW = (int) ((rootViewBitmap.getWidth() * scale) + 0.5);
                final int destH = (int) ((rootViewBitmap.getHeight() * scale) + 0.5);

                // A zero size on either side skips recreate, leaving the shared bitmap with its
                // previous content.
                if (rawW > 0 && rawH > 0 && destW > 0 && destH > 0) {
                    mCachedBitmap.recreate(destW, destH, mClientDensity, rootViewBitmap);
                }
            }

            if (null != originalCacheState && !originalCacheState.booleanValue()) {
                rootView.setDrawingCacheEnabled(false);
            }

            // Every info receives the same mCachedBitmap, so after call() all of them show the
            // most recently drawn screenshot.
            info.scale = scale;
            info.screenshot = mCachedBitmap;
        }

        /**
         * Must be called before call(), which iterates the activities stored here.
         */
        public void findInActivities(final UIThreadSet<Activity> liveActivities) {
            mLiveActivities = liveActivities;
        }

        @Override
        public List<RootViewInfo> call() throws Exception {
            // The same list object is returned by every call, so a list returned earlier is
            // cleared and refilled here.
            mRootViews.clear();
            for (final Activity activity : mLiveActivities.getAll()) {
                final String activityName = activity.getClass().getCanonicalName();
                final View rootView = activity.getWindow().getDecorView().getRootView();
                Display display = activity.getWindowManager().getDefaultDisplay();
                // One DisplayMetrics object is refilled for each activity, so the values of the
                // last activity remain.
                display.getMetrics(mDisplayMetrics);
                // The activity's canonical class name serves as both the activity name and the
                // page name.
                final RootViewInfo info = new RootViewInfo(activityName, activityName, rootView);
                mRootViews.add(info);
            }

            final int viewCount = mRootViews.size();
            // Screenshots start only after every root view has been listed.
            for (int i = 0; i < viewCount; i++) {
                final RootViewInfo info = mRootViews.get(i);
                takeScreenshot(info);
            }

            return mRootViews;
        }

        /**
         * Target density for every screenshot, fixed at DisplayMetrics.DENSITY_DEFAULT (160 dpi).
         */
        private final int mClientDensity;
        private final CachedBitmap mCachedBitmap;
        private final DisplayMetrics mDisplayMetrics;
        private final List<RootViewInfo> mRootViews;
        private UIThreadSet<Activity> mLiveActivities;
    }

    private static final int MAX_CLASS_NAME_CACHE_SIZE = 255;
    private static final String LOGTAG = "SA.Snapshot";
    private final List<PropertyDescription> mProperties;
    private final ClassNameCache mClassnameCache;
    private final Handler mMainThreadHandler;
    private final RootViewFinder mRootViewFinder;

}

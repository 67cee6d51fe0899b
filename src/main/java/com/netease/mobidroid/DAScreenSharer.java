/*
 * Gets a screen-capture grant through MediaProjection, mirrors the full physical display into an
 * ImageReader through a virtual display, and saves frames as JPEG files under the app's external
 * files directory, passing each file path to VTrack. onNewIntent either reuses a live projection
 * or starts a looper thread that owns mHandler and asks the user for a grant. onActivityResult
 * then builds the storage directory and virtual display, registers the stop callback, finishes the
 * activity and runs the grant callbacks. Frames and stop cleanup run on mHandler's thread. The
 * static sMediaProjection and sStopped outlive the finished activity and decide whether a later
 * intent needs a new grant.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.netease.mobidroid.floatwindow.PermissionUtil;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.visualization.VTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DAScreenSharer extends Activity {
    private static final String TAG = "DA.ScreenSharer";
    private static final String SCREENCAP_NAME = "da_screencap";
    /**
     * Bit mask of both flags, passed unchanged to createVirtualDisplay.
     */
    private static final int VIRTUAL_DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;
    /**
     * Its value is part of every cached file name built in cacheScreenBitmap.
     */
    private static int IMAGES_PRODUCED;
    /**
     * Assigned in onActivityResult before any frame can arrive, because the virtual display is
     * created only after it is set.
     */
    private static String STORE_DIRECTORY;
    /**
     * Minimum gap in milliseconds between two dispatched frames.
     */
    private static final long FREQUENCY = 300;
    /**
     * Static so a new instance can see that the previous projection ended; together with a null
     * sMediaProjection it makes onNewIntent request a fresh grant.
     */
    private static boolean sStopped = false;
    private static final int REQUEST_CODE = 100;

    private int mWidth;
    private int mHeight;
    private MediaProjectionManager mProjectionManager;
    private ImageReader mImageReader;
    private Handler mHandler;
    private Display mDisplay;
    private VirtualDisplay mVirtualDisplay;
    private int mDensity;

    /**
     * Starting at -1 lets the first frame pass the throttle, since any current time minus -1 is at
     * least 300.
     */
    private long mLastUpdateTime = -1L;

    /**
     * Static because the activity finishes right after the grant while capture goes on.
     */
    public static MediaProjection sMediaProjection;

    /**
     * Registered with mHandler, so it runs on the looper thread started in onNewIntent.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                // Each frame is acquired even when it will be skipped, and the finally block
                // closes it; the reader holds only one image, so an unclosed one would block later
                // frames.
                image = reader.acquireLatestImage();

                if (shouldUpdateRemoteScreen()) {
                    if (image != null) {
                        Bitmap bitmap = extractBitmapFromImage(image);
                        String screenshotPath = cacheScreenBitmap(bitmap);
                        dispatchScreenCache(screenshotPath);
                        LogUtil.v(TAG, "Screen captured and dispatched.");
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "Error onImageAvailable ", e);
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }

        private boolean shouldUpdateRemoteScreen() {
            // Example: last dispatch at 1000 ms and a frame at 1250 ms gives 250 < 300, so the
            // frame is dropped; a frame at 1300 ms passes.
            return System.currentTimeMillis() - mLastUpdateTime >= FREQUENCY;
        }

        private Bitmap extractBitmapFromImage(Image image) {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows may be longer than the visible width. Example: width 1080, pixelStride 4 and
            // rowStride 4352 give 4352 - 4320 = 32 bytes of padding, which is 8 pixels.
            int rowPadding = rowStride - pixelStride * mWidth;

            // The bitmap is widened by the padding, 1088 columns in the example, so its layout
            // matches the buffer for copyPixelsFromBuffer; the extra columns stay in the saved
            // image.
            Bitmap bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        }

        private void dispatchScreenCache(String bitmapPath) {
            // The timestamp is set before canDispatch, so the throttle restarts even when VTrack
            // cannot take the frame.
            mLastUpdateTime = System.currentTimeMillis();
            VTrack vTrack = DATracker.getInstance().getVTrack();
            if (canDispatch()) {
                vTrack.updateScreen(bitmapPath);
            }
        }

        private String cacheScreenBitmap(Bitmap bitmap) throws FileNotFoundException {
            String path = STORE_DIRECTORY + "/myscreen_" + IMAGES_PRODUCED + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                // The bitmap is recycled in the finally block whether or not compression succeeds,
                // so callers must not touch it after this call.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioe) {
                    // A failed close is only printed, and the path is still returned.
                    ioe.printStackTrace();
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return path;
        }

        private boolean canDispatch() {
            VTrack vTrack = DATracker.getInstance().getVTrack();
            return vTrack != null && vTrack.isValid();
        }
    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            LogUtil.e(TAG, "stopping projection.");
            // Cleanup is posted to mHandler, so it runs on the same thread that handles frames and
            // never closes the reader during a frame.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sStopped = true;
                    if (mVirtualDisplay != null) {
                        mVirtualDisplay.release();
                    }
                    if (mImageReader != null) {
                        // The listener is cleared before close so no frame callback reaches a
                        // closed reader.
                        mImageReader.setOnImageAvailableListener(null, null);
                        mImageReader.close();
                    }
                    sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                    // Ends the looper thread after its pending messages. A later grant gets a new
                    // thread from onNewIntent, because sStopped is now true.
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DAScreenSharer.class);
        // NEW_TASK lets a non-Activity context start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests are ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }

        // If this is null, for example when the user refuses, the method returns without finishing
        // or running any callback.
        sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        if (sMediaProjection == null) {
            return;
        }

        // This is null when external storage is unavailable, and then the grant is stopped in the
        // else branch.
        File externalFilesDir = getExternalFilesDir(null);
        if (externalFilesDir != null) {
            STORE_DIRECTORY = externalFilesDir.getAbsolutePath() + "/screenshots";
            File storeDirectory = new File(STORE_DIRECTORY);
            if (!storeDirectory.exists()) {
                boolean success = storeDirectory.mkdirs();
                // Without the screenshot directory no frame could be cached, so the grant is
                // stopped and marked stopped.
                if (!success) {
                    sMediaProjection.stop();
                    sStopped = true;
                    LogUtil.e(TAG, "failed to create file storage directory.");
                    return;
                }
            }
        } else {
            sMediaProjection.stop();
            sStopped = true;
            LogUtil.e(TAG, "failed to create file storage directory, getExternalFilesDir is null.");
            return;
        }

        // The density is passed to the virtual display so it renders at the screen's density.
        mDensity = getResources().getDisplayMetrics().densityDpi;

        mDisplay = getWindowManager().getDefaultDisplay();

        // Needs mDensity, mDisplay and sMediaProjection set first.
        createVirtualDisplay();

        // Cleared only after the display exists, so a failure above leaves it true.
        sStopped = false;

        sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);

        // Finishing does not stop capture; frames keep arriving on mHandler's thread.
        finish();

        executePostGrantSuccessCallback();
    }

    private void createVirtualDisplay() {
        Point size = new Point();
        // getRealSize gives the full physical size, including system decorations.
        mDisplay.getRealSize(size);
        mWidth = size.x;
        mHeight = size.y;

        // Only one image is kept at a time, so each must be closed before the next is delivered.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 1);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight,
                mDensity, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, mHandler);
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = R.layout.da_activity_main;

        setContentView(layoutId);

        // Without the permission, a dialog explains it; with it, the floating button is shown.
        if (!PermissionUtil.hasPermission(getApplicationContext())) {
            Dialogs.showRequestPermissionInfo(this);
        } else {
            DATracker.getInstance().showFloatActionButton();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new grant is requested only when no projection exists or the last one stopped;
        // otherwise the current one is reused.
        if (sMediaProjection == null || sStopped) {
            mProjectionManager = (MediaProjectionManager) getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE);

            // Callbacks of the projection run on a dedicated looper thread
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();

                    // A Handler built without arguments binds to the looper just prepared on this
                    // thread.
                    mHandler = new Handler();

                    Looper.loop();
                }
            }.start();

            startProjection();
        } else {
            // The existing projection is reused: the activity closes and both callbacks run at
            // once.
            finish();

            executePostGrantSuccessCallback();
        }
    }

    /**
     * The app's own listener runs before VTrack is told of the grant.
     */
    private void executePostGrantSuccessCallback() {
        callBusinessCallback();

        callOnGrantSuccessCallback();
    }

    private void callBusinessCallback() {
        DATracker.OnScreenShotGrantListener listener = DAConfig.getInstance().getShotGrantListener();
        if (listener != null) {
            listener.onGrant();
        }
    }

    private void startProjection() {
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    private void stopProjection() {
        // Stopping through mHandler fires MediaProjectionStopCallback, which does the release.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sMediaProjection != null) {
                    sMediaProjection.stop();
                }
            }
        });
    }

    private void callOnGrantSuccessCallback() {
        VTrack vTrack = DATracker.getInstance().getVTrack();
        // VTrack is told only when it exists and reports itself valid.
        if (vTrack != null && vTrack.isValid()) {
            vTrack.onGrantSuccess();
        }
    }
}

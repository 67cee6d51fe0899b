/*
 * Shows a list of image messages full screen in a swipeable, zoomable pager, and lets the user
 * save the current picture. Messages and a start index arrive through the Intent built by start().
 * The adapter makes one tagged image view per page and decodes the best local file it has into it.
 * When a page settles, the activity attaches gestures and asks the message service to download the
 * original. It then updates the view from the status observer that is registered for the
 * activity's lifetime. A long press leads through a permission step to savePicture.
 */
package com.qiyukf.uikit.session.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.nimlib.net.download.util.FileCopyUtils;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.thread.handler.HandlerProvider;
import com.qiyukf.uikit.common.activity.BaseFragmentActivity;
import com.qiyukf.uikit.common.ui.imageview.BaseZoomableImageView;
import com.qiyukf.uikit.common.ui.imageview.ImageGestureListener;
import com.qiyukf.uikit.common.ui.imageview.MultiTouchZoomableImageView;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;
import com.qiyukf.unicorn.util.PermissionUtils;
import com.qiyukf.unicorn.util.DeviceStorageUtils;
import com.qiyukf.unicorn.util.ScreenUtils;
import com.qiyukf.unicorn.util.ToastHelper;
import com.qiyukf.unicorn.util.image.BitmapLoader;
import com.qiyukf.unicorn.util.image.BitmapTransformer;
import com.qiyukf.unicorn.util.storage.LogFileNameEncryptor;
import com.qiyukf.unicorn.util.storage.MediaGalleryUtils;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(9)
public class WatchMessagePictureActivity extends BaseFragmentActivity {

    private static final Logger mLogger = LoggerFactory.getLogger(WatchMessagePictureActivity.class);

    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String EXTRA_INDEX = "EXTRA_INDEX";

    /**
     * Recreated pages depend on getItemPosition returning POSITION_NONE, which
     * onConfigurationChanged uses to rebuild every page at the new size.
     */
    private ImagePagerAdapter imagePagerAdapter;
    private ViewPager imageViewPager;
    private View loadingLayout;
    /**
     * Created in onCreate on the main thread, so everything posted here touches views on the UI
     * thread.
     */
    private Handler uiHandler;
    /**
     * Set once from the Intent in onParseIntent; the pager position is used as an index into this
     * list throughout.
     */
    private List<IMMessage> messages;
    /**
     * Starts true so the first settled scroll after setup loads the first page; onPageSelected
     * re-arms it for each new page.
     */
    private boolean needLoad = true;


    /**
     * Each page object is the image view itself, which is why isViewFromObject compares by
     * identity and destroyItem can cast the object back.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<IMMessage> messageList;
        /**
         * Only this page is decoded inline, so the page the user opened appears without waiting
         * for a posted task.
         */
        private int mFirstDisplayImageIndex;
        /**
         * Other pages are decoded in tasks posted here, so instantiateItem does not block on file
         * decoding.
         */
        private Handler decodeHandler;

        public ImagePagerAdapter(int firstDisplayImageIndex, List<IMMessage> messageList) {
            this.messageList = messageList;
            mFirstDisplayImageIndex = firstDisplayImageIndex;
            decodeHandler = HandlerProvider.getInstance().getHandler();
        }

        @Override
        public int getCount() {
            // A missing or null message list gives an empty pager rather than an exception.
            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            MultiTouchZoomableImageView imageView = (MultiTouchZoomableImageView) object;
            // The view is cleared before removal, since destroyed pages are never reused.
            imageView.clear();
            container.removeView(imageView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MultiTouchZoomableImageView imageView = new MultiTouchZoomableImageView(container.getContext());
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The boxed position is the only link between a message and its view; imageViewOf
            // finds the page again with findViewWithTag.
            imageView.setTag(position);

            if (position == mFirstDisplayImageIndex) {
                // The view is already added and tagged, so updateImage can find it, and the bitmap
                // is set directly on this UI-thread call.
                updateImage(messages.get(position), true);
            } else {
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passing false makes updateImage post the final setImageBitmap back
                        // through uiHandler instead of touching the view from this task.
                        updateImage(messages.get(position), false);
                    }
                });
            }

            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Always reporting POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate
            // every live page instead of keeping the old views.
            return POSITION_NONE;
        }
    }

    /**
     * The list goes in as a Serializable extra, so its element type must survive serialization;
     * the index selects the page shown first.
     */
    public static void start(Context context, ArrayList<IMMessage> messages, int firstDisplayImageIndex) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGES, messages);
        intent.putExtra(EXTRA_INDEX, firstDisplayImageIndex);
        intent.setClass(context, WatchMessagePictureActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reacts only to status changes of the message on the current page, and only while the
     * activity is alive. A transferred status with a local path shows the original, a failed
     * status shows the failure placeholder, and any other status is ignored.
     */
    private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!message.isTheSame(currentItem())) {
                return;
            }
            if (isDestroyedCompatible()) {
                return;
            }

            if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                if (isOriginImageHasDownloaded(message)) {
                    onDownloadSuccess(message);
                }
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                onDownloadFailed(message);
            }
        }
    };

    private void registerObservers(boolean register) {
        MsgServiceObserve service = (MsgServiceObserve) NIMClient.getService(MsgServiceObserve.class);
        // The same observer instance is passed for registration in onCreate and removal in
        // onDestroy.
        service.observeMsgStatus(statusObserver, register);
    }

    private IMMessage currentItem() {
        return messages.get(imageViewPager.getCurrentItem());
    }

    private boolean isOriginImageHasDownloaded(IMMessage message) {
        // Both conditions are needed: the status can be transferred while the original path is
        // still empty, for example after only a thumbnail arrived. The cast assumes every message
        // carries an ImageAttachment.
        return (message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath()));
    }

    private void onDownloadStart(IMMessage message) {
        // Shows the thumbnail or loading placeholder right away. The spinner stays visible only
        // while no original path exists.
        updateImage(message, false);
        ImageAttachment attachment = (ImageAttachment) (message.getAttachment());
        if (TextUtils.isEmpty(attachment.getPath())) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void onDownloadFailed(IMMessage message) {
        loadingLayout.setVisibility(View.GONE);
        // If the message's page has been destroyed, no view is found and neither the placeholder
        // nor the toast appears.
        BaseZoomableImageView imageView = imageViewOfItem(message);
        if (imageView != null) {
            imageView.setImageBitmap(BitmapTransformer.decodeResource(getImageResOnFailed()));
            ToastHelper.showMessage(R.string.ysf_image_download_failed);
        }
    }

    private void onDownloadSuccess(IMMessage message) {
        loadingLayout.setVisibility(View.GONE);
        updateImage(message, false);
    }

    private void onParseIntent() {
        // Unchecked cast; a missing extra leaves messages null, which the adapter treats as zero
        // pages.
        messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra(EXTRA_IMAGES);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.ysf_watch_picture_activity);
        // Must run before findViews, which hands messages to the adapter.
        onParseIntent();

        uiHandler = new Handler();
        findViews();
        // Registered after the pager exists, because the observer reads imageViewPager through
        // currentItem.
        registerObservers(true);
    }

    @Override
    protected void onDestroy() {
        registerObservers(false);
        super.onDestroy();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    private void findViews() {
        loadingLayout = findViewById(R.id.loading_layout);

        // Without the extra the viewer opens at page 0.
        int firstIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        imageViewPager = (ViewPager) findViewById(R.id.ysf_watch_picture_view_pager);
        imagePagerAdapter = new ImagePagerAdapter(firstIndex, messages);
        // Keeps two pages on each side alive, so neighbouring pictures are decoded before the user
        // swipes to them.
        imageViewPager.setOffscreenPageLimit(2);
        imageViewPager.setAdapter(imagePagerAdapter);
        imageViewPager.setCurrentItem(firstIndex);

        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                needLoad = true;
            }

            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
                // onPageScrolled fires repeatedly during a swipe. Offset 0 means the page has
                // settled, and needLoad limits the work to once per selection. For a swipe from 2
                // to 3, onPageSelected(3) arms the flag, the callbacks with a fractional offset
                // are skipped, and the final callback at position 3 with offset 0 loads page 3.
                if (offset == 0.0f && needLoad) {
                    needLoad = false;
                    loadingLayout.setVisibility(View.GONE);
                    updateCurrentItem(position);
                    // Completion of the download requested here comes back through statusObserver,
                    // which calls onDownloadSuccess or onDownloadFailed.
                    requestImage(imageViewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Skips the network when the original is already on disk; otherwise it shows what is available
     * and asks the message service to fetch the attachment.
     */
    private void requestImage(int position) {
        final IMMessage message = messages.get(position);
        if (isOriginImageHasDownloaded(message)) {
            onDownloadSuccess(message);
        } else {
            onDownloadStart(message);
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        }
    }

    private void updateCurrentItem(final int position) {
        // Drops calls for a page that is no longer current, which also ends any pending retry
        // chain once the user swipes away.
        if (position != imageViewPager.getCurrentItem()) {
            return;
        }
        BaseZoomableImageView imageView = imageViewOf(position);
        if (imageView == null) {
            // The page view may not be instantiated yet, so this retries every 300 ms until it
            // exists and can receive the gesture listener.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCurrentItem(position);
                }
            }, 300);
        } else {
            setGestureListener(imageView);
        }
    }

    private BaseZoomableImageView imageViewOf(int position) {
        try {
            // findViewWithTag compares tags with equals, so the autoboxed Integer matches the tag
            // set in instantiateItem. A failed cast is logged and yields null.
            return (BaseZoomableImageView) imageViewPager.findViewWithTag(position);
        } catch (Exception e) {
            mLogger.error("imageViewOf is error position={}", position, e);
        }
        return null;
    }

    /**
     * Maps a message to its page index by linear search. If no message matches, the index ends at
     * messages.size(), no view carries that tag, and the method returns null, which every caller
     * checks.
     */
    private BaseZoomableImageView imageViewOfItem(IMMessage item) {
        int index = 0;
        for (IMMessage message : messages) {
            if (message.isTheSame(item)) {
                break;
            }
            index++;
        }
        return imageViewOf(index);
    }

    private int getImageResOnLoading() {
        return R.drawable.ysf_image_placeholder_loading;
    }

    private int getImageResOnFailed() {
        return R.drawable.ysf_image_placeholder_fail;
    }

    /**
     * Uses the original file if downloaded, otherwise the thumbnail, otherwise the loading
     * placeholder. Rotation read from the file is applied during decoding.
     */
    private void updateImage(final IMMessage message, boolean synchronous) {
        final BaseZoomableImageView imageView = imageViewOfItem(message);
        // Returns early for pages that are not currently instantiated.
        if (imageView == null) {
            return;
        }
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
        String path = attachment.getPath();
        if (TextUtils.isEmpty(path)) {
            path = attachment.getThumbPath();
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            int degree = BitmapLoader.readDegree(path);
            bitmap = BitmapTransformer.decodeFile(path, degree);
        }
        if (bitmap == null) {
            bitmap = BitmapTransformer.decodeResource(getImageResOnLoading());
        }

        // The synchronous path is only used from instantiateItem on the UI thread; asynchronous
        // callers hand the bitmap to uiHandler.
        if (synchronous) {
            imageView.setImageBitmap(bitmap);
        } else {
            final Bitmap finalBitmap = bitmap;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(finalBitmap);
                }
            });
        }
    }

    protected void setGestureListener(BaseZoomableImageView imageView) {
        // A downward fling closes the viewer, a long press offers saving, and a single tap goes
        // through the overridable onImageViewTouched.
        imageView.setImageGestureListener(new ImageGestureListener() {

            @Override
            public void onImageGestureFlingDown() {
                finish();
            }

            @Override
            public void onImageGestureLongPress() {
                showWatchPictureAction();
            }

            @Override
            public void onImageGestureSingleTapConfirmed() {
                onImageViewTouched();
            }

        });

        // Gives the zoomable view a reference to its pager.
        imageView.setViewPager(imageViewPager);
    }

    protected void onImageViewTouched() {
        finish();
    }

    public void savePicture() {
        // Works on whichever page is current when the save runs, not necessarily the page that was
        // long-pressed.
        final ImageAttachment attachment = (ImageAttachment) messages.get(imageViewPager.getCurrentItem()).getAttachment();
        String path = attachment.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // When the SD card is mounted, saving is delegated to MediaGalleryUtils. Otherwise the
        // file is copied by hand and registered with MediaStore.
        if (DeviceStorageUtils.isSdcardMounted()) {
            if (MediaGalleryUtils.saveImage(this, new File(path))) {
                ToastHelper.showMessage(R.string.ysf_picture_save_to);
            } else {
                ToastHelper.showMessage(R.string.ysf_picture_save_fail);
            }
        } else {
            // An empty extension falls back to jpg, so a file name "abc" with no extension becomes
            // "abc.jpg".
            String fileName = attachment.getFileName() + "." + (TextUtils.isEmpty(attachment.getExtension()) ? "jpg" : attachment.getExtension());
            String randomStr = LogFileNameEncryptor.getSaveDirectory(this);
            // The directory string and the file name are joined with no separator added here.
            String saveFilePath = randomStr + fileName;

            // A return value of -1 marks a failed copy; any other length counts as success.
            long readLength = FileCopyUtils.copyFile(path, saveFilePath);

            if (readLength != -1) {
                try {
                    ContentValues values = new ContentValues(2);
                    // The MIME type is recorded as image/jpeg regardless of the file's actual
                    // extension.
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.DATA, saveFilePath);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    ToastHelper.showMessage(R.string.ysf_picture_save_to);
                } catch (Exception e) {
                    ToastHelper.showMessage(R.string.ysf_picture_save_fail);
                    mLogger.error("savePicture is error", e);
                }
            } else {
                ToastHelper.showMessage(R.string.ysf_picture_save_fail);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the pager to the new screen size after rotation.
        ViewGroup.LayoutParams layoutParams = imageViewPager.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight();
        layoutParams.width = ScreenUtils.getScreenWidth();
        imageViewPager.setLayoutParams(layoutParams);
        // Together with POSITION_NONE, this recreates every page at the new size.
        imagePagerAdapter.notifyDataSetChanged();
        // The recreated views have no gesture listener yet, so it is attached again, retrying
        // until the current view exists.
        updateCurrentItem(imageViewPager.getCurrentItem());
    }

    /**
     * Offers saving only once the original is downloaded, because savePicture needs the original
     * path.
     */
    protected void showWatchPictureAction() {
        final ImageAttachment attachment = (ImageAttachment) messages.get(imageViewPager.getCurrentItem()).getAttachment();
        if (TextUtils.isEmpty(attachment.getPath())) {
            return;
        }
        UnicornDialog.showItemsDialog(this, null, null, new CharSequence[]{
                getString(R.string.ysf_save_to_device)
        }, true, new UnicornDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                // The host's event factory gets a chance to handle the request only when one is
                // configured and write permission is still missing. In every other case the code
                // goes straight to the permission check.
                if (UnicornSdk.getOptions().sdkEvents != null
                        && UnicornSdk.getOptions().sdkEvents.eventProcessFactory != null
                        && !PermissionUtils.hasPermission(WatchMessagePictureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // request-permission event
                    UnicornEventBase eventBase = UnicornSdk.getOptions().sdkEvents.eventProcessFactory.eventOf(5);
                    if (eventBase != null) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        RequestPermissionEventEntry entry = new RequestPermissionEventEntry();
                        entry.setScenesType(2);
                        entry.setPermissionList(permissionList);
                        eventBase.onEvent(entry, WatchMessagePictureActivity.this, new EventCallback() {

                            @Override
                            public void onInterceptEvent() {
                                // An intercepted event means the host refused, so nothing is
                                // saved.
                                ToastHelper.showToast(R.string.ysf_no_permission_save_image);
                            }

                            @Override
                            public void onNotPorcessEvent() {
                                // Unhandled, successful and failed event outcomes all fall through
                                // to the normal permission request.
                                checkPermissionAndSave();
                            }

                            @Override
                            public void onProcessEventSuccess(Object result) {
                                checkPermissionAndSave();
                            }

                            @Override
                            public void onPorcessEventError() {
                                checkPermissionAndSave();
                            }
                        });
                    } else {
                        checkPermissionAndSave();
                    }
                } else {
                    checkPermissionAndSave();
                }
            }
        });
    }

    private void checkPermissionAndSave() {
        // savePicture runs only after the write permission is granted; a denial only shows a
        // toast.
        PermissionUtils.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                savePicture();
            }

            @Override
            public void onDenied() {
                ToastHelper.showToast(R.string.ysf_no_permission_save_image);
            }
        }).request();
    }
}

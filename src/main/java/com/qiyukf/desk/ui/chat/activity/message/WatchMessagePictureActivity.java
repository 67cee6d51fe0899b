/*
 * Shows the image messages passed in the intent as a full-screen, swipeable pager that opens at
 * the given index. Each page view is tagged with its position, so any message can be mapped back
 * to its image view by list index. When the pager settles on a page, the activity binds gestures
 * there and downloads the attachment if needed; attachment-status events for the current message
 * then put in the full image or the failure state. A long press offers saving and, when
 * OcrController allows it, text recognition. The status observer registered in onCreate is removed
 * in onDestroy.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialog.DialogUtils;
import app.thread.HandlerFactory;
import app.util2.MediaSaver;
import android.graphics.BitmapFactory;

import image.BitmapDecoder;
import util2.ScreenUtil;
import app.chat.OcrController;
import util2.ToastUtil;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.imageview.BaseZoomableImageView;
import com.qiyukf.desk.widget.imageview.ImageTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatchMessagePictureActivity extends BaseActivity {

    private ViewPager viewPager;
    private PictureAdapter adapter;
    private List<IMMessage> messages;
    private View loadingView;
    /**
     * Created and queried in onCreate. Its canRecognize result decides whether the recognize
     * option is offered, and it is cancelled in onDestroy.
     */
    private OcrController imageActions;
    // 页面切换后只在首次停稳时加载一次
    private boolean progressShow = true;

    /**
     * Relies on instantiateItem tagging each page with its Integer position. It returns null when
     * that page has not been created or has been destroyed.
     */
    private LinearLayout findPageView(int position) {
        try {
            return (LinearLayout) viewPager.findViewWithTag(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取当前展示的消息
     *
     * @return IMMessage
     */
    private IMMessage currentMessage() {
        // Assumes messages is non-null and the pager's current item is a valid index into it.
        return messages.get(viewPager.getCurrentItem());
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        loadingView = findViewById(R.id.loadingView);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new PictureAdapter(index, messages);
        // Keeping two pages on each side means neighbouring page views usually exist when
        // findPageView looks for them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Re-arms loading so the next settled scroll callback loads the newly selected
                // page.
                progressShow = true;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // An offset of 0 means the pager rests exactly on page arg0. For example, after
                // swiping to page 3, onPageSelected(3) sets the flag, the first zero-offset
                // callback loads page 3, and later ones skip.
                if (arg1 == 0 && progressShow) {
                    progressShow = false;
                    loadingView.setVisibility(View.GONE);
                    showPageWhenReady(arg0);
                    loadPage(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 绑定手势监听
     *
     * @param imageView BaseZoomableImageView
     */
    protected void bindGestureListener(final BaseZoomableImageView imageView) {
        // Both onStart and onStop close the viewer; onRelease opens the long-press menu.
        imageView.setImageGestureListener(new ImageTarget() {

            @Override
            public void onStart() {
                exitPage();
            }

            @Override
            public void onStop() {
                finish();
            }

            @Override
            public void onRelease() {
                showOptionsDialog();
            }
        });
        imageView.setViewPager(viewPager);
    }

    /**
     * 显示长按图片后的操作菜单
     */
    protected void showOptionsDialog() {
        // Casts every message's attachment to ImageAttachment, so the list must hold image
        // messages only.
        IMMessage curMessage = messages.get(viewPager.getCurrentItem());
        ImageAttachment imageAttachment = (ImageAttachment) curMessage.getAttachment();
        boolean imageAvailable = !TextUtils.isEmpty(imageAttachment.getPath());
        boolean canRecognize = imageActions != null && imageActions.canRecognize(curMessage, imageAttachment);
        // With no local image and no recognition, no menu is shown at all.
        if (!imageAvailable && !canRecognize) {
            return;
        }
        String[] items;
        // Save is always listed before recognize; onSaveActionSelected decodes the chosen index
        // using this same order.
        if (imageAvailable && canRecognize) {
            items = new String[]{getString(R.string.save_image), getString(R.string.layouts_ocr_image_text)};
        } else if (imageAvailable) {
            items = new String[]{getString(R.string.save_image)};
        } else {
            items = new String[]{getString(R.string.layouts_ocr_image_text)};
        }
        DialogUtils.showListDialog(this, null, items, true, option ->
                onSaveActionSelected(canRecognize, imageAvailable, curMessage, imageAttachment, option));
    }

    /**
     * 获取图片加载中的 ResId
     *
     * @return int
     */
    private int getLoadingImageRes() {
        return R.drawable.ysf_image_msg_default_bkg;
    }

    /**
     * 获取错误图片的 ResId
     *
     * @return int
     */
    private int getFailedImageRes() {
        return R.drawable.ysf_image_msg_failed;
    }

    /**
     * 图片下载失败，显示默认图片并提示
     *
     * @param message IMMessage
     */
    private void showLoadFailed(IMMessage message) {
        // The spinner is hidden even if the page is gone; the placeholder and toast appear only
        // when its image view is found.
        loadingView.setVisibility(View.GONE);
        BaseZoomableImageView imageView = findImageView(message);
        if (imageView != null) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), getLoadingImageRes()));
            ToastUtil.showLongRes(R.string.image_download_failure);
        }
    }

    /**
     * 获取 BaseZoomableImageView
     *
     * @param message IMMessage
     * @return BaseZoomableImageView
     */
    private BaseZoomableImageView findImageView(IMMessage message) {
        // Linear search by isTheSame. With no match the index ends at messages.size(), which no
        // page is tagged with, so the result is null.
        int index = 0;
        for (IMMessage messageInList : messages) {
            if (messageInList.isTheSame(message)) {
                break;
            }
            index++;
        }
        if (viewPager == null) {
            return null;
        }
        View pageView = findPageView(index);
        return pageView != null ? (BaseZoomableImageView) pageView.findViewById(R.id.image_view) : null;

    }

    /**
     * 观察消息附件的传输状态
     */
    private Observer<IMMessage> attachStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Events for other messages are ignored; those load through loadPage when the pager
            // settles on them.
            if (message.isTheSame(currentMessage())) {
                if (isDestroyedCompat()) {
                    return;
                }
                // Other statuses, such as a transfer still in progress, leave the page as it is.
                if (message.getAttachStatus() == AttachStatusEnum.transferred && isImageReady(message)) {
                    showLoaded(message);
                } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                    showLoadFailed(message);
                }
            }
        }
    };

    /**
     * 判断图片是否已经加载完毕
     *
     * @param message IMMessage
     */
    private boolean isImageReady(IMMessage message) {
        return message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    /**
     * Shows the thumbnail, or the failed image, at once; the spinner stays visible only while no
     * full-size path exists yet.
     */
    private void showDownloading(IMMessage message) {
        setPageImage(message, false);
        if (TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 图片加载完毕，设置当前图片
     *
     * @param message IMMessage
     */
    private void showLoaded(IMMessage message) {
        loadingView.setVisibility(View.GONE);
        setPageImage(message, false);
    }

    private void readExtras() {
        // A missing extra leaves messages null, and the adapter then reports zero pages.
        messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra(EXTRA_IMAGES);
    }

    @SuppressWarnings("unchecked")
    private void observeMsgStatus(boolean register) {
        // The same observer instance is added with true and removed with false.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(attachStatusObserver,
                register);
    }

    /**
     * 指定位置加载图片
     *
     * @param position 图片位置
     */
    private void loadPage(int position) {
        // A ready image is shown directly; otherwise a download is requested, and its outcome
        // arrives later through attachStatusObserver.
        IMMessage message = messages.get(position);
        if (isImageReady(message)) {
            showLoaded(message);
        } else {
            showDownloading(message);
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        }
    }

    /**
     * 保存图片到相册
     */
    private void saveToGallery() {
        // Used where scoped storage is not supported. The file is handed to MediaFileSaveActivity
        // as image/jpeg whatever its extension.
        ImageAttachment imageAttachment = (ImageAttachment) messages.get(viewPager.getCurrentItem()).getAttachment();
        String srcPath = imageAttachment.getPath();
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }
        MediaFileSaveActivity.start(this, new File(srcPath), "image/jpeg",
                buildFileName(imageAttachment), false);
    }

    private String buildFileName(ImageAttachment attachment) {
        // Example: name "a" with an empty extension gives "a.jpg"; with extension "png" it gives
        // "a.png".
        String ext = TextUtils.isEmpty(attachment.getExtension()) ? "jpg" : attachment.getExtension();
        return attachment.getFileName() + "." + ext;
    }

    /**
     * Static, so it can serve as the method-reference callback of the async save.
     */
    private static void showSaveResult(boolean success) {
        ToastUtil.showLongRes(success ? R.string.save_image_success : R.string.save_image_fail);
    }

    /**
     * 点击启动该 Activity 的方法
     *
     * @param context  Context
     * @param messages 图片列表
     * @param index    点击的图片索引
     */
    public static void start(Context context, ArrayList<IMMessage> messages, int index) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGES, messages);
        intent.putExtra(EXTRA_INDEX, index);
        intent.setClass(context, WatchMessagePictureActivity.class);
        context.startActivity(intent);
    }

    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String EXTRA_INDEX = "EXTRA_INDEX";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picture_pager);
        // Must come before initViews, because the adapter is built from messages.
        readExtras();
        initViews();
        // Created after initViews; showOptionsDialog null-checks it in case a long press comes
        // first.
        imageActions = new OcrController(this);
        imageActions.queryEnabled();
        observeMsgStatus(true);
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    private void onSaveActionSelected(boolean canRecognize, boolean hasImage, IMMessage message, ImageAttachment attachment, int option) {
        // Examples: with both items shown, option 1 is recognize and option 0 saves; with only
        // recognize shown, option 0 recognizes through !hasImage; with only save shown,
        // canRecognize is false, so it saves.
        boolean pickRecognize = canRecognize && (!hasImage || option == 1);
        if (pickRecognize) {
            imageActions.startRecognize(message, attachment);
            return;
        }
        // Chooses between the async save into Pictures and the older MediaFileSaveActivity flow.
        if (MediaSaver.supportsScopedStorage(this)) {
            saveImage();
        } else {
            saveToGallery();
        }
    }

    @Override
    protected void onDestroy() {
        if (imageActions != null) {
            imageActions.cancel();
        }
        observeMsgStatus(false);
        super.onDestroy();
    }

    protected void exitPage() {
        finish();
    }

    /**
     * 页面视图创建后绑定手势监听，尚未创建时延迟重试
     *
     * @param position 图片位置
     */
    private void showPageWhenReady(final int position) {
        // Retries every 300 ms, with no limit, until the page view exists, then binds gestures to
        // its image view.
        View pageView = findPageView(position);
        if (pageView == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPageWhenReady(position);
                }
            }, 300L);
            return;
        }
        bindGestureListener((BaseZoomableImageView) pageView.findViewById(R.id.image_view));
    }

    /**
     * 根据消息设置图片
     *
     * @param message IMMessage
     */
    private void setPageImage(final IMMessage message, boolean sync) {
        // Does nothing when the page for this message has not been created.
        final BaseZoomableImageView imageView = findImageView(message);
        if (imageView == null) {
            return;
        }
        ImageAttachment ia = (ImageAttachment) message.getAttachment();
        if (ia == null) {
            return;
        }

        final Bitmap bmp;
        // Prefers the full image and falls back to the thumbnail. It decodes within the screen
        // size, and the failed image is used when there is no path or decoding returns null.
        String path = ia.getPath();
        if (TextUtils.isEmpty(path)) {
            path = ia.getThumbPath();
        }
        bmp = TextUtils.isEmpty(path) ? null : BitmapDecoder.decodeBitmap(path, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        final Bitmap bitmap = (bmp != null) ? bmp : BitmapFactory.decodeResource(getResources(), getFailedImageRes());
        // Synchronous setting is used for the start page during instantiation; other calls post
        // the update to run after the current work.
        if (sync) {
            imageView.setImageBitmap(bitmap);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    public void saveImage() {
        // The scoped-storage save path. It quietly returns while the full image is not yet
        // downloaded.
        ImageAttachment imageAttachment = (ImageAttachment) messages.get(viewPager.getCurrentItem()).getAttachment();
        String srcPath = imageAttachment.getPath();
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }

        MediaSaver.saveFileToPicturesAsync(this, new File(srcPath), buildFileName(imageAttachment),
                "image/jpeg", WatchMessagePictureActivity::showSaveResult);
    }


    /**
     * Holds the start index so that only the start page is decoded synchronously; other pages are
     * filled through a main-thread post.
     */
    public class PictureAdapter extends PagerAdapter {

        private List<IMMessage> items;
        private int index;
        private Handler handler;

        public PictureAdapter(int index, List<IMMessage> items) {
            this.items = items;
            this.index = index;
            this.handler = HandlerFactory.getInstance().getMainHandler();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the view itself.
            return (arg0 == arg1);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The zoomable view recycles its image before the page is removed from the container.
            View view = (View) object;
            BaseZoomableImageView zoomableImageView = (BaseZoomableImageView) view
                    .findViewById(R.id.image_view);
            zoomableImageView.recycle();
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = View.inflate(container.getContext(), R.layout.item_picture_pager, null);
            container.addView(imageLayout);
            // The tag must be set before setPageImage, which finds the page through findPageView
            // by this tag.
            imageLayout.setTag(position);
            // The starting page is filled at once so it appears without a blank frame; other pages
            // wait for the post.
            if (position == index) {
                setPageImage(messages.get(position), true);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPageImage(messages.get(position), false);
                    }
                });
            }
            return imageLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping
            // existing ones.
            return POSITION_NONE;
        }
    }
}

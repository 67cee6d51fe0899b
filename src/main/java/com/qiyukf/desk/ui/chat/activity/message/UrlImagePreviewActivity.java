/*
 * Full-screen pager that previews a list of image URLs, starting at a given index, one zoomable
 * image per page. Each page shows a shared loading placeholder, then fetches the URL; for network
 * URLs it also fetches an original-size variant. The error placeholder appears only if nothing
 * better has arrived. The loading and error bitmaps are decoded once, compared by identity to know
 * what a page is showing, and recycled in onDestroy. A release gesture offers to save the shown
 * image: to the gallery under scoped storage, otherwise to a temp file handed to
 * MediaFileSaveActivity.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialog.DialogUtils;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.widget.imageview.ImageTarget;
import com.qiyukf.desk.widget.imageview.MultiTouchZoomableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ImageUrlUtil;
import app.util2.MediaSaver;
import util2.ToastUtil;

public class UrlImagePreviewActivity extends BaseActivity {

    private ViewPager pager;

    private List<String> imageUrls;

    /**
     * One instance is shared by all pages so loadImage and showSaveDialog can test placeholders
     * with ==.
     */
    private Bitmap loadingBitmap;

    private Bitmap errorBitmap;

    /**
     * Extras keys "url_list" and "position" must match those read in onCreate.
     */
    public static void launch(Context context, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, UrlImagePreviewActivity.class);
        intent.putExtra("url_list", imageUrls);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set before setContentView so the first layout already covers the whole
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_preview);
        setContentVisible(false);
        pager = findViewById(R.id.view_pager);
        imageUrls = getIntent().getStringArrayListExtra("url_list");
        int position = getIntent().getIntExtra("position", 0);
        // Finishes for a null or empty list or an index past the end: with 3 URLs, position 3
        // finishes.
        if (imageUrls == null || imageUrls.isEmpty() || position >= imageUrls.size()) {
            finish();
            return;
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        // Two pages are kept on each side of the current one, so up to five pages can be loading
        // at once.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onDestroy() {
        if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
            loadingBitmap.recycle();
        }
        if (errorBitmap != null && !errorBitmap.isRecycled()) {
            errorBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // imageUrls is set before the adapter is attached, so it is never null here.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its inflated root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand below.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_preview_pager, null);
            MultiTouchZoomableImageView imageView = view.findViewById(R.id.image_zoomer);
            ProgressBar progressBar = view.findViewById(R.id.progress);
            imageView.setViewPager(pager);
            // Both onStart and onStop close the preview; onRelease offers to save the current
            // image.
            imageView.setImageGestureListener(new ImageTarget() {
                @Override
                public void onStart() {
                    finish();
                }

                @Override
                public void onStop() {
                    finish();
                }

                @Override
                public void onRelease() {
                    showSaveDialog(imageView);
                }
            });
            String url = imageUrls.get(position);
            loadImage(imageView, progressBar, url);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // removeAllViews detaches the image view, so fetches finishing after the page is gone
            // see a null parent and change nothing.
            ViewGroup view = (ViewGroup) object;
            view.removeAllViews();
            container.removeView(view);
        }
    }

    private void loadImage(MultiTouchZoomableImageView imageView, ProgressBar progressBar, String url) {
        // The spinner and loading placeholder show until a result replaces them.
        progressBar.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(getLoadingBitmap());
        // The original-size result is applied only while the placeholder is still shown, and its
        // failure is ignored; the plain URL result below replaces whatever is shown, so it wins
        // whenever it lands second.
        if (ImageUrlUtil.isNetworkUrl(url)) {
            ImageLoader.fetchBitmap(ImageUrlUtil.toOriginalUrl(url), new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (imageView.getParent() != null && imageView.getImageBitmap() == getLoadingBitmap()) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
        }
        ImageLoader.fetchBitmap(url, new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (imageView.getParent() != null) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (imageView.getParent() != null) {
                    progressBar.setVisibility(View.GONE);
                    // The error bitmap replaces only the placeholder, so an original-size image
                    // that already arrived stays visible.
                    if (imageView.getImageBitmap() == getLoadingBitmap()) {
                        imageView.setImageBitmap(getErrorBitmap());
                    }
                }
            }
        });
    }

    /**
     * Decoded on first use and then reused; onDestroy recycles it.
     */
    private Bitmap getLoadingBitmap() {
        if (loadingBitmap == null) {
            loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ysf_img_load_more_items);
        }
        return loadingBitmap;
    }

    private Bitmap getErrorBitmap() {
        if (errorBitmap == null) {
            errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qiyu_message_blue_error);
        }
        return errorBitmap;
    }

    private static void showSaveResult(boolean success) {
        ToastUtil.showLongRes(success ? R.string.temp_copied_sdcard : R.string.file_saved_wrong);
    }

    private void showSaveDialog(MultiTouchZoomableImageView imageView) {
        if (imageView == null) return;
        Bitmap bitmap = imageView.getImageBitmap();
        // Nothing is offered for a missing, recycled, loading or error bitmap, so only a real
        // loaded image can be saved.
        if (bitmap == null || bitmap.isRecycled() || bitmap == getLoadingBitmap() || bitmap == getErrorBitmap()) {
            return;
        }
        CharSequence[] items = new CharSequence[]{getString(R.string.save_to_default)};
        // A single save option; onSaveChoice ignores which index was picked.
        DialogUtils.showListDialog(this, null, items, true, option -> onSaveChoice(bitmap, option));
    }

    private void onSaveChoice(Bitmap bitmap, int which) {
        // Named by the current time in milliseconds, as img_<millis>.jpg.
        String fileName = "img_" + System.currentTimeMillis() + ".jpg";
        // Under scoped storage the bitmap goes straight to the gallery and no temp file is
        // written.
        if (MediaSaver.supportsScopedStorage(this)) {
            saveBitmapToGallery(bitmap, fileName);
            return;
        }
        String filePath = FileStorage.getPath(fileName, StorageType.TYPE_TEMP);
        // No temp storage path means the save fails at once with an error toast.
        if (filePath == null) {
            ToastUtil.showShortRes(R.string.file_saved_wrong);
            return;
        }
        File outputFile = new File(filePath);
        MediaSaver.saveBitmapToFileAsync(bitmap, outputFile, saved -> onImageSaved(outputFile, fileName, saved));
    }

    private void onImageSaved(File file, String fileName, boolean saved) {
        // A saved temp file is handed to MediaFileSaveActivity as image/jpeg under the same file
        // name.
        if (saved) {
            MediaFileSaveActivity.start(UrlImagePreviewActivity.this, file, "image/jpeg", fileName, true);
        } else {
            ToastUtil.showShortRes(R.string.file_saved_wrong);
        }
    }

    private void saveBitmapToGallery(Bitmap bitmap, String fileName) {
        // A bitmap recycled since the dialog opened is reported as a failed save.
        if (bitmap == null || bitmap.isRecycled()) {
            ToastUtil.showShortRes(R.string.file_saved_wrong);
            return;
        }
        MediaSaver.saveBitmapToPicturesAsync(this, bitmap, fileName, saved -> showSaveResult(saved));
    }
}

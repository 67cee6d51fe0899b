/*
 * Shows the picker's images one per page in zoomable views. Each page is inflated from a layout,
 * and its bitmap is decoded from the item's URI or file path. The page at the first display index
 * is decoded at once on the calling thread, so it appears without delay. Other pages are decoded
 * on a shared background handler, and their bitmaps are posted back through a handler bound to the
 * constructing thread.
 */
package com.qiyukf.uikit.common.media.picker.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.qiyukf.nimlib.concurrent.handler.HandlerProvider;
import com.qiyukf.uikit.common.media.picker.model.PickerItem;
import com.qiyukf.uikit.common.ui.imageview.BaseZoomableImageView;
import com.qiyukf.uikit.common.ui.imageview.MultiTouchZoomableImageView;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.utils.image.BitmapLoader;
import com.qiyukf.unicorn.utils.image.BitmapTransformer;
import com.qiyukf.unicorn.utils.DeviceStorageUtils;
import com.qiyukf.unicorn.utils.ToastHelper;

import java.util.List;

public class PickerPreviewPagerAdapter extends PagerAdapter {

    private List<PickerItem> mList;

    private LayoutInflater mInflater;

    private int mFirstDisplayImageIndex;

    private Handler decodeHandler;

    private Handler uiHandler;

    public PickerPreviewPagerAdapter(int firstDisplayImageIndex, List<PickerItem> list, LayoutInflater mInflater) {
        this.mFirstDisplayImageIndex = firstDisplayImageIndex;
        this.mList = list;
        this.mInflater = mInflater;
        this.decodeHandler = HandlerProvider.getInstance().getHandler();
        // A no-argument Handler binds to the current thread's looper, so the adapter must be built
        // on the UI thread for the posted setImageBitmap calls to run there.
        this.uiHandler = new Handler();
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated root view returned by instantiateItem, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = mInflater.inflate(R.layout.ysf_preview_image_layout_multi_touch, null);
        final MultiTouchZoomableImageView currentImageView = v.findViewById(R.id.imageView);
        // With a first index of 3, page 3 is decoded here before it is added, while neighbours 2
        // and 4 are queued on the decode handler.
        if (position == mFirstDisplayImageIndex) {
            updateImageView(currentImageView, position, true);
        } else {
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateImageView(currentImageView, position, false);
                }
            });
        }
        container.addView(v);
        v.setTag(position);
        return v;
    }

    /**
     * Decodes the item's image; sets it directly when postImmediately is true,
     * otherwise posts the result to the UI thread.
     */
    public void updateImageView(final MultiTouchZoomableImageView currentImageView, int position, boolean postImmediately) {
        final PickerItem item = mList.get(position);
        // The image path is required even when the URI is used, because transform reads the path,
        // and a skipped item leaves its page blank.
        if (item == null || item.getImagePath() == null) {
            return;
        }
        Bitmap thumbBitmap;
        if (DeviceStorageUtils.isScopedStorage() && item.getImageUri() != null) {
            thumbBitmap = BitmapLoader.loadFromUri(item.getImageUri());
        } else {
            thumbBitmap = BitmapLoader.loadFromPath(item.getImagePath());
        }
        final Bitmap finalBitmap;
        // A failed decode shows the fallback bitmap and a toast instead of leaving the page empty.
        if (thumbBitmap == null) {
            finalBitmap = BitmapTransformer.getFallbackBitmap();
            ToastHelper.showToast(R.string.ysf_picker_image_error);
        } else {
            finalBitmap = BitmapTransformer.transform(item.getImagePath(), thumbBitmap);
        }
        if (postImmediately) {
            currentImageView.setImageBitmap(finalBitmap);
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentImageView.setImageBitmap(finalBitmap);
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        BaseZoomableImageView iv = (BaseZoomableImageView) v.findViewById(R.id.imageView);
        iv.clear();
        container.removeView(v);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes a data set change destroy and re-instantiate every page
        // rather than keep stale views.
        return POSITION_NONE;
    }
}

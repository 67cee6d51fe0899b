/*
 * Shows a full-screen, swipeable gallery of images from a list of URLs, starting at a chosen
 * index, and lets the user save the image on screen to the device. start puts the list and index
 * into the Intent, and onCreate reads them back and installs ImagePagerAdapter. The adapter
 * inflates one zoomable page per URL and calls displayImage. That method shows a cached copy or a
 * loading placeholder first, then the network result or a failure placeholder. A long press runs
 * showAction, an optional host permission event, checkPermissionAndSave and finally savePicture,
 * while the two placeholder bitmaps are decoded lazily, shared by all pages and recycled in
 * onDestroy.
 */
package com.qiyukf.unicorn.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.nimlib.net.file.util.FileUtils;
import com.qiyukf.uikit.BitmapLoader;
import com.qiyukf.uikit.common.activity.BaseFragmentActivity;
import com.qiyukf.uikit.common.ui.imageview.ImageGestureListener;
import com.qiyukf.uikit.common.ui.imageview.MultiTouchZoomableImageView;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;
import com.qiyukf.unicorn.util.storage.MediaGalleryUtils;
import com.qiyukf.unicorn.util.storage.LogFileNameEncryptor;
import com.qiyukf.unicorn.util.UrlUtils;
import com.qiyukf.unicorn.util.PermissionUtils;
import com.qiyukf.unicorn.util.DeviceStorageUtils;
import com.qiyukf.unicorn.util.ToastHelper;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络url图片预览Activity
 */
public class UrlImagePreviewActivity extends BaseFragmentActivity {

	/**
	 * Keys written by start and read in onCreate; an Intent built elsewhere must use them with a
	 * string ArrayList and an int.
	 */
	public static final String EXTRA_URL_LIST = "url_list";
	public static final String EXTRA_POSITION = "position";

	private List<String> imageUrlList;
	/**
	 * The placeholders are compared by reference in displayImage and showAction to tell them from
	 * real images, so always obtain them through getDefaultBitmap and getErrorBitmap.
	 */
	private Bitmap defaultBitmap;
	private Bitmap errorBitmap;


	private ViewPager viewPager;

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	public static void start(Context context, ArrayList<String> imageUrlList, int position) {
		Intent intent = new Intent(context, UrlImagePreviewActivity.class);
		intent.putExtra(EXTRA_URL_LIST, imageUrlList);
		intent.putExtra(EXTRA_POSITION, position);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ysf_activity_url_image_preview_activity);
		viewPager = (ViewPager) findViewById(R.id.ysf_image_preview_view_pager);
		imageUrlList = getIntent().getStringArrayListExtra(EXTRA_URL_LIST);
		int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		// A missing or empty list, or an index at or past its end (position 3 with 3 URLs), closes
		// the screen before any adapter is set.
		if (imageUrlList == null || imageUrlList.isEmpty() || position >= imageUrlList.size()) {
			finish();
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			viewPager.setAdapter(new ImagePagerAdapter());
			viewPager.setCurrentItem(position);
			// Keeps up to two pages on each side of the current one inflated, so their images are
			// not reloaded on every short swipe.
			viewPager.setOffscreenPageLimit(2);
		}
	}

	@Override
	protected void onDestroy() {
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
		}
		if (errorBitmap != null && !errorBitmap.isRecycled()) {
			errorBitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Runs once per inflated page; the progress bar stays visible until the network load reports
	 * back.
	 */
	private void displayImage(final MultiTouchZoomableImageView imageView, final ProgressBar progress, String url) {
		progress.setVisibility(View.VISIBLE);

		Bitmap bitmap = null;
		// Only strings recognised as URLs are looked up in the local cache; any other string shows
		// the loading placeholder until loadUrl answers.
		if (UrlUtils.isUrl(url)) {
			bitmap = BitmapLoader.loadLocalBitmap(UrlUtils.getCachePath(url), 0, 0);
		}

		if (bitmap == null || bitmap.isRecycled()) {
			imageView.setImageBitmap(getDefaultBitmap());
		} else {
			imageView.setImageBitmap(bitmap);
		}

		BitmapLoader.loadUrl(url, new ImageLoaderListener() {
			@Override
			public void onLoadComplete(Bitmap bitmap) {
				// A null parent means destroyItem has already detached this image view, so a late
				// result for a discarded page is dropped.
				if (imageView.getParent() != null) {
					progress.setVisibility(View.GONE);
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadFailed(Throwable e) {
				if (imageView.getParent() != null) {
					progress.setVisibility(View.GONE);
					// The error image replaces only the loading placeholder; a cached copy shown
					// earlier stays on screen when the refresh fails.
					if (imageView.getImageBitmap() == getDefaultBitmap()) {
						imageView.setImageBitmap(getErrorBitmap());
					}
				}
			}
		});
	}

	private void showAction(final MultiTouchZoomableImageView imageView) {
		if (imageView == null) {
			return;
		}

		final Bitmap bitmap = imageView.getImageBitmap();
		// No save menu is offered while a placeholder, a recycled bitmap or no bitmap is shown.
		if (bitmap == null || bitmap.isRecycled() || bitmap == getDefaultBitmap() || bitmap == getErrorBitmap()) {
			return;
		}

		String[] buttons = new String[]{getString(R.string.ysf_save_to_device)};
		UnicornDialog.showItemsDialog(this, null, null, buttons, true, new UnicornDialog.OnClickListener() {
			@Override
			public void onClick(int which) {
				// When a host event factory exists and storage permission is missing, event 5 lets
				// the host handle the request first. Success, error and not-handled all continue
				// to the normal permission check, and only an intercept stops with the
				// no-permission message.
				if (UnicornSdk.getInstance().sdkEvents != null
						&& UnicornSdk.getInstance().sdkEvents.eventProcessFactory != null
						&& !PermissionUtils.isGranted(UrlImagePreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					UnicornEventBase base = UnicornSdk.getInstance().sdkEvents.eventProcessFactory.eventOf(5);
					if (base != null) {
						List<String> list = new ArrayList<>();
						list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						RequestPermissionEventEntry entry = new RequestPermissionEventEntry();
						entry.setScenesType(2);
						entry.setPermissionList(list);
						base.onEvent(entry, UrlImagePreviewActivity.this, new EventCallback() {
							@Override
							public void onProcessEventSuccess(Object obj) {
								checkPermissionAndSave(bitmap);
							}

							@Override
							public void onPorcessEventError() {
								checkPermissionAndSave(bitmap);
							}

							@Override
							public void onNotPorcessEvent() {
								checkPermissionAndSave(bitmap);
							}

							@Override
							public void onInterceptEvent() {
								ToastHelper.showFailure(R.string.ysf_no_permission_save_image);
							}
						});
						return;
					}
				}

				// Reached when permission is already granted, no event factory is set, or event 5
				// has no handler.
				checkPermissionAndSave(bitmap);
			}
		});
	}

	/**
	 * Asks for storage permission through PermissionUtils and saves only from onGranted; a denial
	 * shows the no-permission message and writes nothing.
	 */
	private void checkPermissionAndSave(final Bitmap bitmap) {
		PermissionUtils.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionUtils.Callback() {
			@Override
			public void onGranted() {
				savePicture(bitmap);
			}

			@Override
			public void onDenied() {
				ToastHelper.showFailure(R.string.ysf_no_permission_save_image);
			}

		}).start();
	}

	private void savePicture(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// The file is named "img_" plus the current millisecond time with a .jpg suffix,
			// inside the directory LogFileNameEncryptor returns.
			String path = LogFileNameEncryptor.getSavePath(this);
			String fileName = "img_" + System.currentTimeMillis() + ".jpg";
			File file = FileUtils.createFile(path + fileName);
			try {
				FileOutputStream out = new FileOutputStream(file);
				// JPEG at quality 90; JPEG keeps no transparency, so transparent areas of the
				// bitmap are not kept.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				// On systems using MediaStore the file must be inserted into the gallery, and its
				// result picks the message; otherwise a scanner broadcast is sent and success is
				// reported at once.
				if (DeviceStorageUtils.useMediaStore()) {
					if (MediaGalleryUtils.insertImage(this, file)) {
						ToastHelper.showSuccess(R.string.ysf_picture_save_to);
					} else {
						ToastHelper.showFailure(R.string.ysf_picture_save_fail);
					}
				} else {
					// older systems: ask the media scanner to pick up the new file
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(file));
					sendBroadcast(intent);
					ToastHelper.showSuccess(R.string.ysf_picture_save_to);
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastHelper.showFailure(R.string.ysf_picture_save_fail);
			}
		} else {
			ToastHelper.showFailure(R.string.ysf_picture_save_fail);
		}
	}

	/**
	 * Decoded on first use and cached, so every page shares one instance until onDestroy recycles
	 * it.
	 */
	private Bitmap getDefaultBitmap() {
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ysf_image_placeholder_loading);
		}
		return defaultBitmap;
	}

	private Bitmap getErrorBitmap() {
		if (errorBitmap == null) {
			errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ysf_image_placeholder_fail);
		}
		return errorBitmap;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and added to the container below; the returned view is the
			// page key that isViewFromObject compares.
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ysf_url_image_preview_item, null);
			final MultiTouchZoomableImageView imageView = (MultiTouchZoomableImageView) view.findViewById(R.id.ysf_image_preview_image);
			final ProgressBar progress = (ProgressBar) view.findViewById(R.id.ysf_image_preview_progress);
			imageView.setViewPager(viewPager);
			imageView.setImageGestureListener(new ImageGestureListener() {
				@Override
				public void onImageGestureFlingDown() {
					finish();
				}

				@Override
				public void onImageGestureLongPress() {
					showAction(imageView);
				}

				@Override
				public void onImageGestureSingleTapConfirmed() {
					finish();
				}
			});
			String url = imageUrlList.get(position);
			displayImage(imageView, progress, url);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewGroup view = (ViewGroup) object;
			// Removing the children clears the image view's parent, which is what makes the
			// pending callbacks in displayImage skip this page.
			view.removeAllViews();
			container.removeView(view);
		}
	}
}

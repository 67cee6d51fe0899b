/*
 * Shows the media items passed in the intent as swipeable full-screen pages, starting at the given
 * index, with the title showing position over count. Each page is inflated, tagged with its
 * position and added to the pager. Its image is then loaded by finding that page again through the
 * tag and letting Glide decode the item's uri into its zoomable view. Video items also get a play
 * button that hands the uri to an external viewer. Tapping an image slides rootView by its height
 * and toggles barHidden, and a configuration change resizes the pager and rebuilds every page.
 */
package com.qiyukf.desk.ui.main.staff.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.model.media.SelectedMediaItem;
import com.qiyukf.desk.ui.BaseActivity;
import app.thread.HandlerFactory;
import com.bumptech.glide.Glide;
import util2.ScreenUtil;
import util2.ToastUtil;
import com.qiyukf.desk.widget.imageview.BaseZoomableImageView;
import com.qiyukf.desk.widget.imageview.MultiTouchZoomableImageView;

import com.qiyukf.logmodule.Logger;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WatchPictureActivity extends BaseActivity {

    private ViewPager pager;

    private PictureAdapter pictureAdapter;

    /**
     * readIntent replaces this list outright. The adapter and the click listeners read this field,
     * so it must be set before initPager runs.
     */
    public ArrayList<SelectedMediaItem> pictures = new ArrayList<>();

    /**
     * Zero-based position of the shown page; the title shows it plus one.
     */
    private int index = 0;

    /**
     * Tracks whether rootView has been moved down, so the next tap moves it back the other way.
     */
    private boolean barHidden = false;

    private void initPager() {
        pager = findViewById(R.id.id_viewpager);
        pictureAdapter = new PictureAdapter(index, pictures);
        // Keeps two pages on each side alive, so up to five pages exist and load their images at
        // once.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pictureAdapter);
        pager.setCurrentItem(index);
        // The listener is added after setCurrentItem, so it does not report the initial page;
        // onCreate sets the first title instead.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                // For example, moving to the third of five items sets index to 2 and the title to
                // show 3/5.
                setTitle("（" + (index + 1) + "/" + pictures.size() + "）");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 获取某一个position的ImageView
     *
     * @param position 位置
     * @return BaseZoomableImageView
     */
    private BaseZoomableImageView getImageView(int position) {
        BaseZoomableImageView imageView = null;
        try {
            // Pages carry their Integer position as tag, set in instantiateItem, so this finds the
            // live page. If no page has that tag, view is null and the resulting exception is
            // logged, so null is returned.
            View view = pager.findViewWithTag(position);
            imageView = ((BaseZoomableImageView) view.findViewById(R.id.id_zoomable_image_view));
        } catch (Exception e) {
            Logger.error("imageViewOf is error", "position：" + position, e);
        }
        return imageView;
    }

    /**
     * 获取SelectedMediaItem对应的ImageView
     *
     * @param item 被选中的媒体信息
     * @return BaseZoomableImageView
     */
    private BaseZoomableImageView getImageViewFor(SelectedMediaItem item) {
        // Position becomes the index of the first item whose uri equals the given one. When none
        // matches, it ends at the list size, no page carries that tag, and getImageView returns
        // null.
        int position = 0;
        for (SelectedMediaItem i : pictures) {
            if (i.uri.equals(item.uri)) {
                break;
            }
            position++;
        }
        return getImageView(position);
    }

    /**
     * 读取Intent的参数
     */
    private void readIntent() {
        // startForResult always supplies both extras. A missing index starts at 0.
        pictures = getIntent().getParcelableArrayListExtra("WATCH_PICTURE_List_LABEL");
        index = getIntent().getIntExtra("WATCH_PICTURE_INDEX_LABEL", 0);
    }

    public static void startForResult(Activity activity, ArrayList<SelectedMediaItem> pictures, int index, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("WATCH_PICTURE_List_LABEL", pictures);
        intent.putExtra("WATCH_PICTURE_INDEX_LABEL", index);
        intent.setClass(activity, WatchPictureActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // The pager is resized to the new screen size. Because getItemPosition returns
        // POSITION_NONE, notifyDataSetChanged then destroys and rebuilds every page, loading each
        // image again at the new size.
        layoutParams.height = ScreenUtil.getScreenHeight();
        layoutParams.width = ScreenUtil.getScreenWidth();
        pager.setLayoutParams(layoutParams);

        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_picture);

        readIntent();
        // The title uses the one-based position; for example, index 0 of 3 pictures gives (1/3).
        setTitle("(" + (index + 1) + "/" + pictures.size() + ")");
        initPager();
    }

    /**
     * 加载图片
     */
    private void loadImage(final SelectedMediaItem item, final boolean isFirst) {
        // The page must already be in the pager with its tag set, otherwise no view is found and
        // nothing loads.
        final BaseZoomableImageView imageView = getImageViewFor(item);
        if (imageView == null) {
            return;
        }

        // An item whose uri string is empty is skipped, and its page stays blank.
        if (!TextUtils.isEmpty(item.uri.toString())) {
            Glide.with(WatchPictureActivity.this).asBitmap().load(item.uri.toString())
                    .into(new SimpleTarget<Bitmap>(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
    }

    private class PictureAdapter extends PagerAdapter {

        private Handler handler;

        private int startPosition;

        private List<SelectedMediaItem> items;

        public PictureAdapter(int position, List<SelectedMediaItem> items) {
            this.items = items;
            this.startPosition = position;
            handler = HandlerFactory.getInstance().getHandler();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = LayoutInflater.from(WatchPictureActivity.this).inflate(R.layout.activity_watch_picture_item, null);
            final MultiTouchZoomableImageView imageView = view.findViewById(R.id.id_zoomable_image_view);
            final ImageView playImage = view.findViewById(R.id.video_play_img);
            // The view is added and tagged before loadImage runs, because loadImage finds this
            // page by its position tag.
            container.addView(view);
            view.setTag(position);

            if (pictures.get(position).isVideo()) {
                playImage.setVisibility(View.VISIBLE);
                playImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is checked again at click time, because the click reads
                        // pictures afresh instead of using a captured item.
                        if (pictures.get(position).isVideo()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(pictures.get(position).uri, "video/*");
                            // Grants the chosen viewer read access to a content uri it could not
                            // otherwise open.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // When no installed app can play the video, a toast is shown
                                // instead of the launch failing with an exception.
                                ToastUtil.showShortRes(R.string.open_video_tip);
                            }
                        }
                    }
                });
            } else {
                playImage.setVisibility(View.GONE);
            }


            if (position == startPosition) {
                loadImage(pictures.get(position), true);
            } else {
                loadImage(pictures.get(position), false);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (barHidden) {
                        // translationYBy is relative, so moves of equal height cancel out over two
                        // taps. For example, a height of 120 pixels moves the view to +120 and
                        // then back to 0.
                        rootView.animate().setInterpolator(new AccelerateInterpolator()).translationYBy(-rootView.getMeasuredHeight()).start();
                    } else {
                        rootView.animate().setInterpolator(new AccelerateInterpolator()).translationYBy(rootView.getMeasuredHeight()).start();
                    }
                    barHidden = !barHidden;
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            MultiTouchZoomableImageView imageView = view.findViewById(R.id.id_zoomable_image_view);
            imageView.clear();
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return (arg0 == arg1);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}

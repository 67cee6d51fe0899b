/*
 * Shows a swipeable full-screen gallery of work-sheet attachments or local image paths, starting
 * at a given page. Both launchers put the list under "file_list", and onCreate reads it back as a
 * list of Object. ImagePagerAdapter builds one page per item, based on the item's runtime type.
 * Each page change calls refreshIndex, which reads the same list to show the position and, for
 * attachments, the file name. A tap on an image page toggles the title bar through
 * titleBarVisible, and the mere presence of the "mode" extra puts the bar into delete mode.
 */
package com.qiyukf.desk.ui.worksheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import util2.ScreenUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.api.model.WorkSheetAttachment;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.util.annotation.ViewInject;
import com.qiyukf.desk.widget.ViewPagerFixed;
import com.qiyukf.desk.widget.imageview.ImageGestureListener;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.widget.imageview.MultiTouchImageView;

import java.util.ArrayList;
import java.util.List;

public class WorkSheetImagePreviewActivity extends BaseActivity {

    @ViewInject(id = R.id.vp_work_sheet_attach_preview)
    ViewPagerFixed imagePager;

    @ViewInject(id = R.id.iv_work_sheet_image_delete)
    private ImageView deleteButton;

    @ViewInject(id = R.id.rl_work_sheet_image_title_bar)
    private View titleBar;

    @ViewInject(id = R.id.tv_title_bar_file_name)
    private TextView fileNameText;

    @ViewInject(id = R.id.tv_title_bar_index)
    private TextView indexText;

    @ViewInject(id = R.id.iv_title_bar_back)
    private View backButton;

    /**
     * Shared by the adapter and refreshIndex; it holds WorkSheetAttachment items from startPreview
     * or String file paths from startPreviewForResult, and both readers branch on each item's
     * type.
     */
    ArrayList<Object> attachments;
    ImagePagerAdapter pagerAdapter;
    /**
     * Flipped by taps on image pages; setTitleBarVisible keeps it in step with what the bar shows.
     */
    boolean titleBarVisible = false;

    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Opens the gallery read-only; index is the zero-based page shown first.
     */
    public static void startPreview(Context context, ArrayList<WorkSheetAttachment> attachments, int index) {
        Intent intent = new Intent(context, WorkSheetImagePreviewActivity.class);
        intent.putExtra("file_list", attachments);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Opens the preview of local images in delete mode; the removed paths are returned with request code 101.
     */
    public static void startPreviewForResult(Activity activity, ArrayList<String> files, int index) {
        Intent intent = new Intent(activity, WorkSheetImagePreviewActivity.class);
        intent.putExtra("file_list", files);
        intent.putExtra("index", index);
        // onCreate only checks whether this extra is present, so its value does not matter.
        intent.putExtra("mode", 1);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected final boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected final int getStatusBarColor() {
        return Color.BLACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_sheet_image_preview);
        // Falls back to the first page when no index was passed.
        int index = getIntent().getIntExtra("index", 0);
        attachments = (ArrayList<Object>) getIntent().getSerializableExtra("file_list");
        pagerAdapter = new ImagePagerAdapter(attachments);
        // Keeps two pages on each side of the current one alive, so swiping back and forth does
        // not reload nearby images.
        imagePager.setOffscreenPageLimit(2);
        imagePager.setAdapter(pagerAdapter);
        // The current item is set before the listener is registered, so the first refreshIndex has
        // to be called by hand.
        imagePager.setCurrentItem(index);

        refreshIndex();
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshIndex();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A clickable bar consumes touches on itself, so they do not fall through to the image
        // below and toggle the bar.
        titleBar.setClickable(true);
        // Delete mode hides the file name and shows the delete button; with local paths,
        // refreshIndex never sets a name anyway.
        if (getIntent().hasExtra("mode")) {
            fileNameText.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new PreviewDeleteClickListener(this));
        }

        backButton.setOnClickListener(new PreviewBackClickListener(this));
        // The bar starts shown even though titleBarVisible starts false.
        setTitleBarVisible(true);
    }

    /**
     * Shows the one-based position over the list size. For example, page index 1 of 5 reads "2/5"
     * for paths and "(2/5)" beside the file name for attachments.
     */
    final void refreshIndex() {
        Object attachment = attachments.get(imagePager.getCurrentItem());
        if (attachment instanceof String) {
            indexText.setText((imagePager.getCurrentItem() + 1) + "/" + attachments.size());
        } else if (attachment instanceof WorkSheetAttachment) {
            fileNameText.setText(((WorkSheetAttachment) attachment).fileName);
            indexText.setText("(" + (imagePager.getCurrentItem() + 1) + "/" + attachments.size() + ")");
            // Asks for a new layout pass so the bar is measured again for the new name.
            fileNameText.requestLayout();
        }
    }

    /**
     * The field is updated first so that the next tap inverts the state actually shown.
     */
    @Override
    public final void setTitleBarVisible(boolean visible) {
        titleBarVisible = visible;
        titleBar.setVisibility(titleBarVisible ? View.VISIBLE : View.GONE);
    }

    final class ImagePagerAdapter extends PagerAdapter {

        /**
         * The same list object as attachments, so the adapter and refreshIndex see one set of
         * items.
         */
        private List<Object> items;

        public ImagePagerAdapter(List<Object> items) {
            this.items = items;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it undoes the
            // addView made there.
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final int getItemPosition(Object object) {
            // Reporting every page as gone makes any notifyDataSetChanged rebuild all pages
            // instead of keeping views at stale positions.
            return POSITION_NONE;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, because instantiateItem returns the view it
            // added.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = items.get(position);
            View view = null;
            if (item instanceof String) {
                final String url = "file://" + item;
                view = View.inflate(WorkSheetImagePreviewActivity.this, R.layout.ysf_preview_image_layout_multi_touch, null);
                final MultiTouchImageView mImageView = (MultiTouchImageView) view.findViewById(R.id.imageView);
                mImageView.setViewPager(imagePager);
                mImageView.setImageGestureListener(new ImageGestureListener() {
                    @Override
                    public void onTap() {
                        setTitleBarVisible(!titleBarVisible);
                    }

                    @Override
                    public void onDoubleTap() {
                    }

                    @Override
                    public void onLongPress() {
                    }
                });
                // A loading placeholder shows until the callback swaps in the bitmap or the
                // failure image.
                mImageView.setImageDrawable(ContextCompat.getDrawable(WorkSheetImagePreviewActivity.this, R.drawable.ysf_image_placeholder_loading));
                ImageLoader.loadBitmap(url, new ImageLoader.Callback() {
                    @Override
                    public void onLoaded(final Bitmap bitmap) {
                        mImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        mImageView.setImageDrawable(ContextCompat.getDrawable(WorkSheetImagePreviewActivity.this, R.drawable.ysf_image_placeholder_fail));
                    }
                });
            } else if (item instanceof WorkSheetAttachment) {
                WorkSheetAttachment attachment = (WorkSheetAttachment) item;
                if (attachment.isImage()) {
                    view = View.inflate(WorkSheetImagePreviewActivity.this, R.layout.ysf_preview_image_layout_multi_touch, null);
                    final MultiTouchImageView mImageView = (MultiTouchImageView) view.findViewById(R.id.imageView);
                    mImageView.setViewPager(imagePager);
                    mImageView.setImageGestureListener(new ImageGestureListener() {
                        @Override
                        public void onTap() {
                            setTitleBarVisible(!titleBarVisible);
                        }

                        @Override
                        public void onDoubleTap() {
                        }

                        @Override
                        public void onLongPress() {
                        }
                    });
                    mImageView.setImageDrawable(ContextCompat.getDrawable(WorkSheetImagePreviewActivity.this, R.drawable.ysf_image_placeholder_loading));
                    // Remote attachments load straight from their url, with the same placeholder
                    // sequence as local files.
                    ImageLoader.loadBitmap(attachment.url, new ImageLoader.Callback() {
                        @Override
                        public void onLoaded(final Bitmap bitmap) {
                            mImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            mImageView.setImageDrawable(ContextCompat.getDrawable(WorkSheetImagePreviewActivity.this, R.drawable.ysf_image_placeholder_fail));
                        }
                    });
                } else {
                    // Non-image attachments only show a "format not supported" placeholder
                    ImageView imageView = new ImageView(container.getContext());
                    // -1 is MATCH_PARENT on both sides, so the placeholder fills the page, and
                    // CENTER_INSIDE only ever shrinks the icon to fit.
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(R.drawable.ic_file_format_not_support);
                    // Bottom padding equal to the status bar height raises the centred icon by
                    // half that height.
                    imageView.setPadding(0, 0, 0, ScreenUtil.getStatusBarHeight());
                    imageView.setOnClickListener(new UnsupportedFileClickListener(this));
                    view = imageView;
                }
            }

            // Items of any other type get no page; nothing is added and null is returned.
            if (view != null)
                container.addView(view);

            return view;
        }
    }

}

/*
 * Shows a swipeable full-screen gallery of either local image paths or attachment beans, with a
 * toolbar that a tap on a page shows or hides. start opens it for viewing with attachment beans.
 * startForResult passes local paths and sets the "mode" extra, which hides the title and shows a
 * delete button. Each confirmed delete removes the current path from fileList, rebuilds the pages,
 * and sets the activity result to the growing list of deleted paths; emptying the list closes the
 * screen. updateIndexText reads the pager position against fileList, so it runs after the first
 * page is set, after every page change and after each removal.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.annotation.FieldTag;
import app.ui.dialog.DialogUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.ViewPagerFixed;
import com.qiyukf.desk.widget.imageview.BaseZoomableImageView;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.widget.imageview.ImageTarget;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.color.ColorResolver;

import util2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大预览界面
 */
public class WorkSheetImagePreviewActivity extends BaseActivity {

    @FieldTag(R.id.worksheet_image_toolbar)
    private View toolbar;

    @FieldTag(R.id.worksheet_image_button)
    private ImageView deleteButton;

    @FieldTag(R.id.worksheet_image_back_button)
    private View backButton;

    // 标题
    @FieldTag(R.id.worksheet_image_title)
    private TextView titleText;

    // 索引
    @FieldTag(R.id.worksheet_image_index)
    private TextView indexText;

    // 大图列表
    @FieldTag(R.id.worksheet_image_viewpager)
    private ViewPagerFixed imagePager;

    /**
     * The same list instance is handed to the pager adapter, so a removal here is what getCount
     * and instantiateItem see after notifyDataSetChanged.
     */
    private ArrayList<Object> fileList;

    private ImagePagerAdapter pagerAdapter;

    /**
     * Mirrors whether the toolbar is shown; setContentVisible is its only writer, so toggling with
     * !barVisible flips the bar each time.
     */
    private boolean barVisible = false;

    // 被删除的文件
    private ArrayList<String> deletedFiles = new ArrayList<>();

    @Override
    protected int getBackIconColor() {
        return Color.BLACK;
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    /**
     * Every tap toggle lands here, whether it comes from a zoomable image gesture or an
     * attachment-icon click.
     */
    @Override
    public void setContentVisible(boolean visible) {
        barVisible = visible;
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_worksheet_image_preivew);
        initPager();
        initTitleBar();
    }

    private void initTitleBar() {
        // Clickable so that touches on the bar are consumed by the bar itself.
        toolbar.setClickable(true);
        // Of the two launchers only startForResult puts "mode", and it passes path strings; start
        // never sets it, so bean galleries get no delete button and the String cast in
        // onDeleteConfirmed only ever meets paths.
        if (getIntent().hasExtra("mode")) {
            titleText.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            // The button only opens the confirmation dialog; nothing is removed until the dialog
            // reports a choice.
            deleteButton.setOnClickListener(this::onBackClicked);
        }
        backButton.setOnClickListener(this::onBackClick);
        setContentVisible(true);
    }

    private void initPager() {
        // A missing index extra opens the first page.
        int index = getIntent().getIntExtra("index", 0);
        fileList = (ArrayList<Object>) getIntent().getSerializableExtra("file_list");
        pagerAdapter = new ImagePagerAdapter(fileList);
        // Keeps two pages on each side built, so neighbouring images have already started loading
        // before they are swiped to.
        imagePager.setOffscreenPageLimit(2);
        imagePager.setAdapter(pagerAdapter);
        // Set before updateIndexText so that the first label matches the opening page, e.g. index
        // 2 of five entries shows "3/5".
        imagePager.setCurrentItem(index);
        updateIndexText();
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndexText();
            }
        });
    }

    private void onBackClicked(View v) {
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        DialogUtils.createDefaultTwoButtonDialog(this, null, getString(R.string.ysf_app_worksheet_attach_delete_message), true, which -> {
            onDeleteConfirmed(which);
        });
    }

    private void onDeleteConfirmed(int which) {
        // Only choice 0 deletes; any other dialog result leaves the list and the activity result
        // as they were.
        if (which == 0) {
            // Removing from the shared list and then notifying, with the adapter returning
            // POSITION_NONE, makes every page be rebuilt against the shortened list.
            String path = (String) fileList.remove(imagePager.getCurrentItem());
            pagerAdapter.notifyDataSetChanged();
            deletedFiles.add(path);
            Intent intent = new Intent();
            // The result carries every path deleted so far, so leaving after two deletes reports
            // both, not only the last one.
            intent.putExtra("result", deletedFiles);
            setResult(RESULT_OK, intent);
            // With nothing left to show the screen closes, the result having been set just above.
            if (fileList.size() == 0) {
                finish();
            } else {
                updateIndexText();
            }
        }
    }

    private void updateIndexText() {
        Object object = fileList.get(imagePager.getCurrentItem());
        // Path lists get only the counter; bean lists also put the file name in the title and wrap
        // the counter in parentheses, e.g. position 0 of 3 gives "1/3" or "(1/3)". Entries of any
        // other type leave both labels unchanged.
        if (object instanceof String) {
            indexText.setText((imagePager.getCurrentItem() + 1) + "/" + fileList.size());
        } else if (object instanceof AttachFieldBean) {
            AttachFieldBean fileBean = (AttachFieldBean) fileList.get(imagePager.getCurrentItem());
            titleText.setText(fileBean.getName());
            indexText.setText("(" + (imagePager.getCurrentItem() + 1) + "/" + fileList.size() + ")");
            titleText.requestLayout();
        }
    }

    private void onImageClick(View v) {
        setContentVisible(!barVisible);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Viewing entry: no "mode" extra, so no delete button and no result is set.
     */
    public static void start(Context context, ArrayList<AttachFieldBean> fileList, int index) {
        Intent intent = new Intent(context, WorkSheetImagePreviewActivity.class);
        intent.putExtra("file_list", fileList);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Editing entry for local paths; once any delete is confirmed, the deleted paths come back
     * under "result" with RESULT_OK.
     */
    public static void startForResult(Activity context, int requestCode, ArrayList<String> fileList, int index) {
        Intent intent = new Intent(context, WorkSheetImagePreviewActivity.class);
        intent.putExtra("file_list", fileList);
        intent.putExtra("index", index);
        intent.putExtra("mode", 1);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds one page per fileList entry and uses the page view itself as the page key, which
     * isViewFromObject and destroyItem rely on.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<Object> items;

        public ImagePagerAdapter(List<Object> items) {
            this.items = items;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every existing page as stale on notifyDataSetChanged, so after a
            // delete no page keeps showing a removed image.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object object = items.get(position);
            View baseView = null;
            if (object instanceof String) {
                String path = "file://" + object;
                baseView = createPageView(path);
            } else if (object instanceof AttachFieldBean) {
                AttachFieldBean bean = ((AttachFieldBean) object);
                if (bean.isImage()) {
                    baseView = createPageView(bean.getUrl());
                } else {
                    // Attachments that are not images get a centred generic attachment icon
                    // instead of a zoomable view; a click on it toggles the bar.
                    ImageView ivFile = new ImageView(container.getContext());
                    baseView = ivFile;
                    ivFile.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ivFile.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ivFile.setImageResource(R.drawable.ysf_icon_worksheet_attach);
                    // Bottom padding equal to the status bar height shrinks the area the icon is
                    // centred in, lifting it upward.
                    baseView.setPadding(0, 0, 0, ScreenUtil.getStatusBarHeight());
                    baseView.setOnClickListener(WorkSheetImagePreviewActivity.this::onImageClick);
                }
            }
            // An entry of any other type produces no view; null is returned and nothing is added
            // to the container.
            if (baseView != null) {
                container.addView(baseView);
            }
            return baseView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Inflates a zoomable page for one path or URL, shows a placeholder at once and swaps in the
     * bitmap when ImageLoader calls back.
     */
    private View createPageView(String path) {
        View view = View.inflate(this, R.layout.ysf_app_worksheet_image_view, null);
        BaseZoomableImageView imageView = view.findViewById(R.id.worksheet_image_view);
        imageView.setViewPager(imagePager);
        imageView.setImageGestureListener(new ImageTarget() {

            @Override
            public void onStart() {
                // Starting a gesture on the image toggles the toolbar, the same effect as tapping
                // an attachment icon.
                setContentVisible(!barVisible);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onRelease() {

            }
        });
        Drawable placeHolder = ColorResolver.getDrawable(this, R.drawable.ysf_app_image_placeholder);
        imageView.setImageDrawable(placeHolder);
        ImageLoader.fetchBitmap(path, new ImageLoader.LoadCallback() {

            @Override
            public void onSuccess(Bitmap resource) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed load replaces the placeholder with a load-failed image instead of
                // leaving the placeholder up.
                Drawable placeHolder = ColorResolver.getDrawable(WorkSheetImagePreviewActivity.this, R.drawable.ysf_app_image_load_failed);
                imageView.setImageDrawable(placeHolder);
            }
        });
        return view;
    }
}

/*
 * Vertical block showing up to four attachment thumbnails in a horizontal row, with a count line
 * below. setAttaches stores the array, grows or shrinks the row to match it and binds each
 * thumbnail. Tapping a thumbnail opens the image preview at that position, and tapping the count
 * opens the full attachment list. Both read the array stored by the last non-empty setAttaches
 * call.
 */
package com.qiyukf.desk.ui.worksheet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetAttachListActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import java.util.ArrayList;
import java.util.Collections;

import util2.ScreenUtil;

public class WorkSheetAttachPreviewLayout extends LinearLayout {

    /**
     * Caps the number of thumbnails and also serves as the divisor for their width.
     */
    private static final int MAX_PREVIEW_COUNT = 4;

    private LinearLayout imageContainer;
    private TextView countText;

    /**
     * Both click handlers read this field at click time, so they see the array from the latest
     * non-empty call.
     */
    private AttachFieldBean[] attaches;

    public WorkSheetAttachPreviewLayout(Context context) {
        this(context, null);
    }

    public WorkSheetAttachPreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkSheetAttachPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * The width is a quarter of the screen minus 20 dp, plus 6 dp margins on each side. At 1080 px
     * and 3x density that is 270 - 60 = 210 px, plus 36 px of margin, so 246 px per slot. The
     * index is captured as the child's position; it stays correct because setAttaches only appends
     * children or removes them from the end.
     */
    private void addPreviewItem() {
        WorkSheetAttachPreview item = new WorkSheetAttachPreview(getContext());
        int width = ScreenUtil.getScreenWidth() / MAX_PREVIEW_COUNT - ScreenUtil.dpToPx(20.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(ScreenUtil.dpToPx(6.0F), 0, ScreenUtil.dpToPx(6.0F), 0);
        item.setLayoutParams(lp);
        imageContainer.addView(item);
        int index = imageContainer.getChildCount() - 1;

        item.setOnClickListener(v -> openImagePreview(index, v));
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageContainer = new LinearLayout(getContext());
        imageContainer.setOrientation(HORIZONTAL);
        LayoutParams imageLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageContainer.setLayoutParams(imageLp);

        countText = new TextView(getContext());
        countText.setTextColor(getResources().getColor(R.color.color_light_blue_100));
        countText.setTextSize(14.0F);
        countText.setOnClickListener(this::openAttachList);
        LayoutParams countLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countLp.topMargin = ScreenUtil.dpToPx(10.0F);
        countText.setLayoutParams(countLp);

        addView(imageContainer);
        addView(countText);
    }

    /**
     * Passes the full array, including items beyond the four shown, together with the tapped
     * thumbnail's position.
     */
    private void openImagePreview(int index, View v) {
        ArrayList<AttachFieldBean> list = new ArrayList<>(attaches.length);
        Collections.addAll(list, attaches);
        WorkSheetImagePreviewActivity.start(getContext(), list, index);
    }

    private void openAttachList(View v) {
        ArrayList<AttachFieldBean> list = new ArrayList<>(attaches.length);
        Collections.addAll(list, attaches);
        WorkSheetAttachListActivity.start(getContext(), list);
    }

    /**
     * Null or empty input hides the whole block and returns without touching the stored array or
     * the thumbnails. For example, 7 attachments give 4 thumbnails with a count of 7; a later call
     * with 2 removes the children at positions 2 and 3.
     */
    public void setAttaches(AttachFieldBean[] attaches) {
        if (attaches == null || attaches.length == 0) {
            setVisibility(GONE);
            return;
        }
        this.attaches = attaches;
        setVisibility(VISIBLE);
        int curCount = imageContainer.getChildCount();
        // Existing children are reused, so binding only changes their content; new ones are
        // appended and extra ones are dropped from the end.
        int count = attaches.length > MAX_PREVIEW_COUNT ? MAX_PREVIEW_COUNT : attaches.length;
        if (count > curCount) {
            for (int i = 0; i < count - curCount; i++) {
                addPreviewItem();
            }
        } else if (count < curCount) {
            imageContainer.removeViews(count, curCount - count);
        }

        int size = Math.min(attaches.length, MAX_PREVIEW_COUNT);
        for (int i = 0; i < size; i++) {
            ((WorkSheetAttachPreview) imageContainer.getChildAt(i)).bindAttach(attaches[i]);
        }

        countText.setText(getContext().getString(R.string.worksheet_attach_count, attaches.length));
    }
}

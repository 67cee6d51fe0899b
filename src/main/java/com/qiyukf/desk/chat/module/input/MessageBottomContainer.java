/*
 * A FrameLayout for the bottom panel area whose height is forced to
 * BottomLayoutHelper.getValidBottomHeight(). While the keyboard flag is set, requests to become
 * VISIBLE are dropped, though show() bypasses this. setHide makes every later measure pass hide
 * the view and size it to zero.
 */
package com.qiyukf.desk.chat.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MessageBottomContainer extends FrameLayout {

	private static final String TAG = "CustomBottomContainer";
	private boolean isKeyboardShowing = false;
	private boolean isHide = false;

	public MessageBottomContainer(Context context) {
		super(context);
		init();
	}

	public MessageBottomContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MessageBottomContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		refreshHeight();
	}

	public void refreshHeight() {
		// Skipped in the layout editor; otherwise the height change is posted so it applies once
		// the view is attached and laid out.
		if (!isInEditMode() && getHeight() != BottomLayoutHelper.getValidBottomHeight()) {
			post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = getLayoutParams();
					if (lp == null) {
						lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BottomLayoutHelper.getValidBottomHeight());
					} else {
						lp.height = BottomLayoutHelper.getValidBottomHeight();
					}
					setLayoutParams(lp);
				}
			});
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// A VISIBLE request clears the hide flag even when the keyboard check then drops it.
		if (visibility == VISIBLE) {
			isHide = false;
		}
		if (visibility != getVisibility() && !(isKeyboardShowing && visibility == VISIBLE)) {
			super.setVisibility(visibility);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The hide flag stays set, so each measure pass keeps the view GONE at 0×0 until a VISIBLE
		// request clears it.
		if (isHide) {
			setVisibility(GONE);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setKeyboardShowing(boolean keyboardShowing) {
		isKeyboardShowing = keyboardShowing;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public void show() {
		super.setVisibility(View.VISIBLE);
	}
}

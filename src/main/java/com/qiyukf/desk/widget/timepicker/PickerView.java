/*
 * A vertical scroll wheel of strings. The selected item is drawn at the centre and the others are
 * drawn above and below it, shrinking and fading with distance. Drags add to scrollOffset. Once it
 * passes half an item step, the list is rotated in loop mode, or selectedIndex is moved otherwise,
 * and one step of 2*minTextSize is taken off. On release, a Timer task posts to a Handler every 10
 * ms. The Handler pulls the offset toward zero, then reports the centre item. Sizes come from the
 * measured height, so nothing is drawn before onMeasure.
 */
package com.qiyukf.desk.widget.timepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qiyukf.desk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

	/**
	 * In loop mode the list is rotated in place, so the selected item keeps a fixed index and
	 * `items` order drifts from the order passed in.
	 */
	private boolean loop = true;

	private List<String> items;
	private int viewHeight;
	private int viewWidth;

	/**
	 * Index in `items` of the item drawn at the centre.
	 */
	private int selectedIndex;

	/**
	 * Placeholders that onMeasure replaces from the view height.
	 */
	private float maxTextSize = 80;
	private float minTextSize = 40;

	private float maxAlpha = 255;
	private float minAlpha = 120;

	private Paint otherPaint;
	/**
	 * This value has no alpha byte, but drawItem sets the alpha on each draw, which overrides it.
	 */
	private int otherColor = 0x999999;

	private Paint selectedPaint;
	private int selectedColor = 0x999999;

	private float lastTouchY;
	/**
	 * Pixels the wheel is displaced from rest. Positive means the items are shifted down.
	 */
	private float scrollOffset = 0;

	private ScrollTask scrollTask;
	private Timer timer;

	private OnSelectListener listener;
	private boolean measured = false;

	private boolean canScroll = true;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.PickerView);
		// Styleable index 0 is read as the loop flag. If it is absent, the field's default of true
		// is kept.
		loop = typedArray.getBoolean(0, loop);
		typedArray.recycle();
		init();
	}

	/**
	 * 是否循环滚动
	 */
	public void setIsLoop(boolean loop) {
		this.loop = loop;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}


	/**
	 * 设置显示的数据
	 */
	public void setData(List<String> datas) {
		// The caller's list itself is kept and later rotated. It must support remove and add in
		// loop mode.
		items = datas;
		// Example: 12 items start with index 3 at the centre. The list is not rotated here.
		selectedIndex = datas.size() / 4;
		invalidate();
	}

	/**
	 * 设置选中的item的位置
	 */
	public void setSelected(int selected) {
		selectedIndex = selected;
		if (loop) {
			// Rotates until the chosen item sits at size/2. Example: with 10 items, setSelected(7)
			// gives a distance of -2, so two items move to the end and the index becomes 5. The
			// listener is not called.
			int distance = items.size() / 2 - selectedIndex;
			if (distance < 0) {
				for (int i = 0; i < -distance; i++) {
					moveFirstToEnd();
					selectedIndex--;
				}
			} else if (distance > 0) {
				for (int i = 0; i < distance; i++) {
					moveLastToFront();
					selectedIndex++;
				}
			}
		}
		invalidate();
	}

	public void setSelected(String mSelectItem) {
		// The first equal entry wins. If no entry is equal, nothing changes.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(mSelectItem)) {
				setSelected(i);
				break;
			}
		}
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/**
	 * Built without a Looper argument, so it runs on the creating thread's looper. Timer ticks
	 * therefore change state on that thread, not on the Timer thread.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Under 10px the offset snaps to zero, the task is cancelled and the centre item is
			// reported. Otherwise it steps 10px toward zero. Example: 35 becomes 25, 15, 5, then
			// 0. Messages queued after cancelling only redraw, because scrollTask is already null.
			if (Math.abs(scrollOffset) < 10) {
				scrollOffset = 0;
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			} else {
				scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 10;
			}
			invalidate();
		}
	};

	/*
	 * Stop any running scroll and remember where the finger went down.
	 */
	private void onTouchDown(MotionEvent event) {
		// Stops a settle in progress without reporting, so the finger continues from the current
		// offset.
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	/*
	 * Make view scroll to align item when finger up.
	 */
	private void onTouchUp(MotionEvent event) {
		// A tap with no movement neither settles nor reports a selection.
		if (Math.abs(scrollOffset) < 0.0001) {
			scrollOffset = 0;
			return;
		}

		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		scrollTask = new ScrollTask(scrollHandler);
		timer.schedule(scrollTask, 0, 10);
	}

	private void drawItems(Canvas canvas) {

		// With max set to a quarter of the height: for a height of 360 the max is 90, so an offset
		// of 45 gives a scale of 0.75. Text size and alpha move that far from the minimum toward
		// the maximum.
		float scale = calcScale(viewHeight / 4f, scrollOffset);
		float textSize = (maxTextSize - minTextSize) * scale + minTextSize;
		selectedPaint.setTextSize(textSize);
		int alpha = (int) ((maxAlpha - minAlpha) * scale + minAlpha);
		selectedPaint.setAlpha(alpha);
		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
		// Moves the baseline by the midpoint of the font's top and bottom metrics, so the text is
		// centred on y.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);

		// draw items above middle
		for (int i = 1; (selectedIndex - i) >= 0; i++) {
			// Every item in the list is drawn, including ones off screen. Items more than a
			// quarter height away clamp to the minimum size and alpha.
			drawItem(canvas, i, -1);
		}
		// draw items below middle
		for (int i = 1; (selectedIndex + i) < items.size(); i++) {
			drawItem(canvas, i, 1);
		}
	}

	private void drawItem(Canvas canvas, int index, int scale) {
		// Items are 2*minTextSize apart. The scale argument is only a direction, -1 above or +1
		// below, so each item ends up shifted by scrollOffset.
		float offset = minTextSize * 2 * index + scrollOffset * scale;
		float d = calcScale(viewHeight / 4f, offset);
		float textSize = (maxTextSize - minTextSize) * d + minTextSize;
		otherPaint.setTextSize(textSize);
		otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * d + minAlpha));
		float y = (float) (viewHeight / 2.0 + scale * offset);
		Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(items.get(selectedIndex + scale * index),
				(float) (viewWidth / 2.0), baseline, otherPaint);
	}

	private void init() {
		timer = new Timer();
		items = new ArrayList<String>();

		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		// The selected item uses the theme's primary color resource.
		selectedPaint.setColor(getResources().getColor(R.color.colorPrimary));

		otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		otherPaint.setStyle(Paint.Style.FILL);
		otherPaint.setTextAlign(Paint.Align.CENTER);
		otherPaint.setColor(otherColor);

	}

	private void moveFirstToEnd() {
		// Does nothing unless loop is on. Rotating by one keeps selectedIndex on the same slot
		// while the item under it changes.
		if (loop) {
			String first = items.get(0);
			items.remove(0);
			items.add(first);
		}
	}

	private void moveLastToFront() {
		if (loop) {
			String lastItem = items.get(items.size() - 1);
			items.remove(items.size() - 1);
			items.add(0, lastItem);
		}
	}

	private float calcScale(float max, float x) {
		// Gives 1 at x = 0 and 0 at x = ±max, and is clamped to 0 beyond that.
		float d = (float) (1 - Math.pow(x / max, 2));
		return d < 0 ? 0 : d;
	}

	private void notifySelected() {
		if (listener != null) {
			listener.onSelect(items.get(selectedIndex));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When scrolling is off, returning false rejects the whole gesture, so the wheel never
		// moves.
		if (canScroll) {
			return super.dispatchTouchEvent(event);
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measured && !items.isEmpty()) {
			drawItems(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cancelled Timer cannot schedule again, so a new one is made on reattach. Any settle
		// that was pending is restarted.
		if (timer == null) {
			timer = new Timer();
			if (scrollTask != null) {
				scrollTask = new ScrollTask(scrollHandler);
				timer.schedule(scrollTask, 0, 10);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// Example: a height of 360 gives a maximum of 40, a minimum of about 36.4 and an item step
		// of about 72.7.
		maxTextSize = viewHeight / 9F;
		minTextSize = maxTextSize / 1.1F;
		measured = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastTouchY;
				// minTextSize*2/2 is half a step. In non-loop mode at the first item the list does
				// not move, and the offset keeps growing until the settle pulls it back to zero.
				if (scrollOffset > minTextSize * 2 / 2) {
					if (!loop && selectedIndex == 0) {
						lastTouchY = event.getY();
						invalidate();
						return true;
					}
					if (!loop) {
						selectedIndex--;
					}
					moveLastToFront();
					scrollOffset -= minTextSize * 2;
				} else if (scrollOffset < -minTextSize * 2 / 2) {
					// This check also runs in loop mode, where it stops the wheel only when the
					// selected item has the last index, as with a single item.
					if (selectedIndex == items.size() - 1) {
						lastTouchY = event.getY();
						invalidate();
						return true;
					}
					if (!loop) {
						selectedIndex++;
					}
					moveFirstToEnd();
					scrollOffset += minTextSize * 2;
				}
				lastTouchY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchUp(event);
				break;
		}
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * Runs on the Timer thread and only posts a message, so offsets change on the handler's
	 * thread.
	 */
	class ScrollTask extends TimerTask {
		Handler handler;

		public ScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Receives the centre item's text once a settle finishes.
	 */
	public interface OnSelectListener {
		void onSelect(String text);
	}

}

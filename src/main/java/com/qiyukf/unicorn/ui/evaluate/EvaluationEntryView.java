/*
 * Builds a small vertical tile for evaluation options, with an icon centred above a short text
 * label; both views are created in code.
 */
package com.qiyukf.unicorn.ui.evaluate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import util2.ScreenUtil;

public class EvaluationEntryView extends LinearLayout {

  private ImageView icon;
  private TextView label;

  public EvaluationEntryView(Context context) {
    this(context, null);
  }

  public EvaluationEntryView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setGravity(Gravity.CENTER_HORIZONTAL);
    setOrientation(LinearLayout.VERTICAL);

    icon = new ImageView(getContext());
    icon.setPadding(0, ScreenUtil.dpToPx(5), 0, ScreenUtil.dpToPx(5));
    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    label = new TextView(getContext());
    // The background selector and the colour state list let the label change its look with its own
    // view state, such as selected or pressed, without extra code.
    label.setBackgroundResource(R.drawable.ysf_evaluation_dialog_select_text_bg_selector);
    label.setPadding(ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(3));
    label.setTextColor(getResources().getColorStateList(R.color.ysf_evaluation_dialog_select_text_selector));
    // setTextSize(float) takes scaled pixels, so this is 9sp and follows the user's font scale.
    label.setTextSize(9);
    addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

}

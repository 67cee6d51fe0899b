/*
 * A styled round button with a fixed label that opens the variable version list screen when
 * tapped. Every constructor applies the same styling and registers the button as its own click
 * listener.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.netease.mobidroid.R;

public class FloatActionButton extends AppCompatButton implements View.OnClickListener {

    public FloatActionButton(Context context) {
        super(context);
        init();
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(FloatActionButton.this);
        setBackgroundResource(R.drawable.da_round_button);
        String name = "版本";
        setText(name);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        setTextColor(Color.parseColor("#FF0076FF"));
        setGravity(Gravity.CENTER);
        // setElevation and setTranslationZ take pixel values, so 6 and 4 are not scaled by screen
        // density, and both calls need API 21.
        setElevation(6);
        setTranslationZ(4);
    }

    @Override
    public void onClick(View v) {
        ExperimentVarListActivity.start(getContext());
    }
}

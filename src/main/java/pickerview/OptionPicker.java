package pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.video.pickerView.view.WheelView;

import java.util.List;

import app.wheel.OnPickerCancelListener;
import app.wheel.OnPickerSelectListener;

/**
 * A bottom dialog with up to three wheels of options (one per non-null list) and cancel/confirm; built by
 * pickerbuilder.PickerBuilder.
 */
public class OptionPicker {
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[3];
    private final LinearLayout wheelRow;
    private final OnPickerSelectListener selectListener;
    private final OnPickerCancelListener cancelListener;

    public OptionPicker(Context context, OnPickerSelectListener selectListener, OnPickerCancelListener cancelListener,
                        int visibleItemCount) {
        this.selectListener = selectListener;
        this.cancelListener = cancelListener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, R.string.picker_cancel);
        TextView confirm = button(context, R.string.picker_confirm);
        View space = new View(context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);

        wheelRow = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(context);
            wheels[i].setVisibleItemCount(visibleItemCount);
            wheels[i].setVisibility(View.GONE);
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);
        dialog.setContentView(root);

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (this.cancelListener != null) {
                this.cancelListener.onCancel(position(0), position(1), position(2));
            }
        });
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (this.selectListener != null) {
                this.selectListener.onSelected(position(0), position(1), position(2), v);
            }
        });
    }

    private static TextView button(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(context.getResources().getColor(R.color.color_blue));
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        return view;
    }

    private int position(int wheel) {
        return wheels[wheel].getVisibility() == View.VISIBLE ? wheels[wheel].getCurrentItem() : 0;
    }

    public void setOptions(List<String> options1, List<String> options2, List<String> options3) {
        setWheel(0, options1);
        setWheel(1, options2);
        setWheel(2, options3);
    }

    private void setWheel(int wheel, List<String> items) {
        wheels[wheel].setVisibility(items == null ? View.GONE : View.VISIBLE);
        wheels[wheel].setItems(items);
    }

    public void setSelection(int option1) {
        wheels[0].setCurrentItem(option1);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

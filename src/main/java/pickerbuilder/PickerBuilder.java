package pickerbuilder;

import android.content.Context;

import app.wheel.OnPickerCancelListener;
import app.wheel.OnPickerSelectListener;
import pickerview.OptionPicker;

/**
 * Builds a pickerview.OptionPicker.
 */
public class PickerBuilder {
    private final Context context;
    private final OnPickerSelectListener selectListener;
    private OnPickerCancelListener cancelListener;
    private int visibleItemCount = 5;

    public PickerBuilder(Context context, OnPickerSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public PickerBuilder setCancelListener(OnPickerCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public PickerBuilder setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
        return this;
    }

    public OptionPicker build() {
        return new OptionPicker(context, selectListener, cancelListener, visibleItemCount);
    }
}

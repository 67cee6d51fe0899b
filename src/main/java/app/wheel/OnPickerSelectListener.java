package app.wheel;

import android.view.View;

/**
 * Called when the user confirms an option picker: the selected index of each wheel (0 for a wheel not shown) and the
 * confirm button.
 */
public interface OnPickerSelectListener {
    void onSelected(int options1, int options2, int options3, View v);
}

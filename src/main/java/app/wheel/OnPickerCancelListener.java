package app.wheel;

/**
 * Called when the user cancels an option picker, with the index each wheel showed.
 */
public interface OnPickerCancelListener {
    void onCancel(int position1, int position2, int position3);
}

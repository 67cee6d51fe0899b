/*
 * Callback interface that reports a single checked or unchecked state.
 */
package com.qiyukf.unicorn.mediaselect.listener;

public interface OnCheckedListener {

    void onCheck(boolean isChecked);
}

/*
 * Callback interface that delivers the selected media both as URIs and as path strings.
 */
package com.qiyukf.unicorn.mediaselect.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {

    void onSelected(List<Uri> selectedMedia, List<String> selectedPaths);
}

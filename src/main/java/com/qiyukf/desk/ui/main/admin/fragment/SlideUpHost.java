package com.qiyukf.desk.ui.main.admin.fragment;

import com.qiyukf.desk.ui.main.admin.SlideUpFragment;

/**
 * Holds the pages that slide up over the admin desk.
 */
public interface SlideUpHost {

    void slideUp(SlideUpFragment fragment);

    void slideDown();
}

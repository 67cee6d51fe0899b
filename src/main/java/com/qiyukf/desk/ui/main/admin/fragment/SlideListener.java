/*
 * Callbacks to open a given sub-fragment or close the current one; implementations must be
 * serializable.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;

import java.io.Serializable;

public interface SlideListener extends Serializable {
    // open subFragment
    public void slideUp(AdminSlideUpFragment subFragment);

    // close subFragment
    public void slideDown();

}

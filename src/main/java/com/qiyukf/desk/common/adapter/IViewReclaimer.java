package com.qiyukf.desk.common.adapter;

import android.view.View;

/**
 * 视图回收接口
 *
 */


public interface IViewReclaimer {

    /**
     * 回收资源接口
     *
     * @param view
     */
    void reclaimView(View view);

}

/*
 * Square thumbnail for one work sheet attachment. Images load a cropped thumbnail URL built from
 * the attachment's URL; other files show an icon chosen from the file name.
 */
package com.qiyukf.desk.ui.worksheet.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.qiyukf.desk.utils.file.FileTypeIcons;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.rpccommon.http.util.NosUrlUtil;
import com.qiyukf.rpccommon.http.util.ThumbMode;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import util2.ScreenUtil;

public class WorkSheetAttachPreview extends AppCompatImageView {
    public WorkSheetAttachPreview(Context context) {
        super(context);
    }

    public WorkSheetAttachPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkSheetAttachPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any pending load and the old bitmap are cleared first, so a reused view never shows the
     * previous attachment. A null attachment leaves the view blank. For images the side is a sixth
     * of the shorter screen edge; for example, 1080 px gives a 180 px square crop.
     */
    public void bindAttach(AttachFieldBean attach) {
        ImageLoader.clearRequest(this);
        setImageBitmap(null);
        if (attach != null) {
            if (attach.isImage()) {
                int size = ScreenUtil.getMinScreenSize() / 6;
                String url = NosUrlUtil.buildThumbUrl(
                        NosUrlUtil.normalizeNosUrl(attach.getUrl()),
                        ThumbMode.Crop, size, size);
                ImageLoader.loadWithPlaceholder(url, this);
            } else {
                setImageResource(FileTypeIcons.getIconRes(attach.getName()));
            }
        }
    }
}

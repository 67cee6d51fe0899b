/*
 * View holder that renders one attachment as a list row: image attachments get a square cropped
 * thumbnail loaded from their URL, other files get an icon picked from the file name, and every
 * row shows the name.
 */
package app.worksheet.adapter;

import android.widget.ImageView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.utils.file.FileTypeIcons;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.widget.textview.FileNameTextView;
import com.qiyukf.rpccommon.http.util.NosUrlUtil;
import com.qiyukf.rpccommon.http.util.ThumbMode;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.annotation.FieldTag;

import com.qiyukf.desk.base.adapter.BaseViewHolder;

import util2.ScreenUtil;

public class AttachmentHolder extends BaseViewHolder<AttachFieldBean> {
    @FieldTag(R.id.iv_icon)
    private ImageView iconView;
    @FieldTag(R.id.tv_name)
    private FileNameTextView nameView;

    @Override
    protected int getLayoutId() {
        return R.layout.sh_item_attachment;
    }

    @Override
    protected void bindData(AttachFieldBean data) {
        if (data.isImage()) {
            // Thumbnail side is a sixth of the smaller screen dimension, e.g. 1080 / 6 = 180
            // pixels, requested as a square crop.
            int width = ScreenUtil.getMinScreenSize() / 6;
            String url = NosUrlUtil.buildThumbUrl(NosUrlUtil.normalizeNosUrl(data.getUrl()), ThumbMode.Crop, width, width);
            ImageLoader.loadWithPlaceholder(url, iconView);
        } else {
            // Drops any image request tied to this reused view before the static icon is set.
            ImageLoader.clearRequest(iconView);
            iconView.setImageResource(FileTypeIcons.getIconRes(data.getName()));
        }

        nameView.setText(data.getName());
    }


}

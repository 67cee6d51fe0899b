/*
 * Binds a mini-program card from its attachment: an avatar, a name, an optional subtitle and a
 * thumbnail. Image URLs are trimmed, and null or empty ones are replaced by an empty string before
 * loading.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MiniAppCardAttachment;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.widget.imageview.MsgThumbImageView;

import util2.ScreenUtil;

public class MiniAppCardViewHolder extends MessageViewHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView subtitleView;
    private MsgThumbImageView thumbView;

    @Override
    protected void bindContent() {
        MiniAppCardAttachment attachment = (MiniAppCardAttachment) this.message.getAttachment();
        String headImg = attachment.getHeadImg();
        // str starts empty and is reused. It is unchanged for the avatar call, then replaced by
        // the trimmed thumbnail URL only if one exists.
        String str = "";
        ImageLoader.loadWithPlaceholder(TextUtils.isEmpty(headImg) ? str : headImg.trim(), this.avatarView);
        // A missing name falls back to a fixed label.
        if (TextUtils.isEmpty(attachment.getName())) {
            this.nameView.setText("小程序");
        } else {
            this.nameView.setText(attachment.getName());
        }
        // An empty title hides the subtitle. Otherwise the subtitle is made visible again, since
        // it can still be GONE from an earlier bind.
        if (TextUtils.isEmpty(attachment.getTitle())) {
            this.subtitleView.setVisibility(View.GONE);
        } else {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(attachment.getTitle());
        }
        String thumbUrl = attachment.getThumbUrl();
        if (!TextUtils.isEmpty(thumbUrl)) {
            str = thumbUrl.trim();
        }
        // The thumbnail is requested at a fixed 236 by 221 dp, converted to pixels.
        this.thumbView.loadThumbnail(str, ScreenUtil.dpToPx(236.0f), ScreenUtil.dpToPx(221.0f), 0, false);
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected int getContentLayoutId() {
        return R.layout.msg_item_mini_app_card;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void initContentViews() {
        this.avatarView = (ImageView) findViewById(R.id.mini_app_card_avatar_view);
        this.nameView = (TextView) findViewById(R.id.mini_app_card_name_view);
        this.subtitleView = (TextView) findViewById(R.id.mini_app_card_subtitle_view);
        this.thumbView = (MsgThumbImageView) findViewById(R.id.mini_app_card_thumb_view);
    }
}

/*
 * Renders a mixed card in which each item becomes one view stacked in a single container. The kind
 * of view is chosen per item: image, button or link, rich text, or plain text. initContentViews
 * caches that container, and bindContent clears it and rebuilds it on every bind. Tapping an image
 * opens a one-image preview, and tapping a button or link row opens the item's target only when
 * the item is a link.
 */
package app.chat.attachment;

import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import app.chat.UrlSpan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.LinkTouchListener;
import app.template.StaticUnionCard;
import app.util2.ImageUrlUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.UrlImagePreviewActivity;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import util2.ScreenUtil;

import java.util.ArrayList;

public class MixAttachmentHolder extends MessageViewHolder {

    private LinearLayout itemsContainer;

    @Override
    protected void bindContent() {
        itemsContainer.removeAllViews();
        StaticUnionCard attachment = (StaticUnionCard) message.getAttachment();
        // An index loop is used because the index decides the top margin: item 0 sits flush and
        // each later item gets 10dp above it.
        for (int i = 0; i < attachment.getMixItemList().size(); i++) {
            // The item is final so the click listeners below can capture it.
            final StaticUnionCard.StaticUnionItem item = attachment.getMixItemList().get(i);
            View view;
            if (item.isImage()) {
                ImageView imageView = (ImageView) LayoutInflater.from(context)
                        .inflate(R.layout.holder_msg_attacment_image, itemsContainer, false);
                ImageLoader.loadWithPlaceholder(item.getImage(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview takes a list and a start index; this list holds only the
                        // tapped image, so index 0 opens it.
                        ArrayList<String> images = new ArrayList<>(1);
                        images.add(item.getImage());
                        UrlImagePreviewActivity.launch(context, images, 0);
                    }
                });
                view = imageView;
            } else if (item.isButton() || item.isLink()) {
                TextView textView = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.holder_msg_attachment_action, itemsContainer, false);
                view = textView;
                textView.setText(item.getLabel());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isLink()) {
                            UrlSpan.openUrl(context, item.getTarget());
                        }
                    }
                });
            } else if (item.isRichText()) {
                TextView textView = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.holder_msg_attacment_text, itemsContainer, false);
                view = textView;
                // The maximum message item width is passed to setRichText along with the label.
                int width = (int) view.getResources().getDimension(R.dimen.msg_item_max_width);
                ImageUrlUtil.setRichText(textView, item.getLabel(), width);
                textView.setOnTouchListener(LinkTouchListener.create());
            } else {
                TextView textView = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.holder_msg_attacment_text, itemsContainer, false);
                view = textView;
                textView.setText(item.getLabel());
            }
            // The margin is changed on the params object the view already holds, so the plain
            // addView below picks it up. With three items, for example, items 1 and 2 get a 10dp
            // top margin and item 0 keeps the margin from its layout.
            ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (i > 0) {
                layoutParams.setMargins(0, ScreenUtil.dpToPx(10), 0, 0);
            }
            itemsContainer.addView(view);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.holder_msg_attachment_mix;
    }

    @Override
    protected void initContentViews() {
        itemsContainer = (LinearLayout) findViewById(R.id.inner_items);
    }
}

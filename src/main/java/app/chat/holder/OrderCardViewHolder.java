/*
 * Binds an order or product card from its GoodsOrderCardNotification attachment, in one of two
 * layouts. With template "pictureLink" the card becomes a single wrap-content picture that opens
 * the attachment URL when tapped. Any other template, null included, fills a fixed-width info
 * layout: title, icon, description, SKU, note, time, a copyable order or goods id, an activity
 * link, price, status, paid amount, count, and a row of tag links parsed from JSON. Each optional
 * field is shown only when non-empty and is set GONE otherwise. The root background follows the
 * message direction.
 */
package app.chat.holder;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.GoodsOrderCardNotification;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.widget.imageview.ImageLoader;

import app.crypto.LinkDetector;
import util2.ClipboardUtil;
import util2.ScreenUtil;
import util2.ToastUtil;
import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.logmodule.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCardViewHolder extends MessageViewHolder {
    /**
     * Set on every bindContent. onContentClick, onPictureClick and the activity listener read it
     * at click time, so they need a prior bind and always see the last bound message.
     */
    private GoodsOrderCardNotification attachment;
    private TextView countView;
    private TextView titleView;
    private ImageView iconView;
    private TextView descView;
    private TextView skuView;
    private TextView noteView;
    private TextView orderView;
    private TextView payView;
    private TextView priceView;
    private TextView statusView;
    private TextView timeView;
    private TextView activityView;
    private ImageView pictureView;

    private LinearLayout infoLayout;
    private LinearLayout detailLayout;

    private View rootView;
    private View orderDivider;
    private View activityDivider;
    private View tagsDivider;
    private LinearLayout tagsLayout;
    private HorizontalScrollView tagScroll;

    /**
     * Applied directly to rootView in bindContent. Incoming cards get the product selector and
     * outgoing ones the plain right bubble.
     */
    private int getBackgroundRes() {
        return isIncoming() ? R.drawable.desk_ysf_message_left_bg_product_selector : R.drawable.desk_ysf_message_right_bg;
    }

    private boolean isUrl(String text) {
        // matches() requires the whole string to fit the pattern, so text with a link embedded
        // among other words fails, and onContentClick then opens nothing.
        return LinkDetector.urlPattern.matcher(text).matches();
    }

    /**
     * Opens the URL exactly as stored, and only for http or https. Unlike onContentClick, it
     * adds no scheme and does no pattern check.
     */
    private void onPictureClick(View view) {
        if (attachment.getUrl() != null) {
            String scheme = Uri.parse(attachment.getUrl().trim()).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                BrowserActivity.startUrl(context, attachment.getUrl());
            }
        }
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected int getLeftBackgroundResId() {
        return 0;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected int getRightBackgroundResId() {
        return 0;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void bindContent() {
        // The cast requires that this holder is only bound to messages carrying a
        // GoodsOrderCardNotification.
        GoodsOrderCardNotification goodsOrderCardNotification = (GoodsOrderCardNotification) this.message.getAttachment();
        this.attachment = goodsOrderCardNotification;
        String template = goodsOrderCardNotification.getTemplate();
        // Any template other than "pictureLink", null included, takes the info-card branch.
        if (template == null || !"pictureLink".equals(this.attachment.getTemplate())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootView.getLayoutParams();
            Resources resources = this.context.getResources();
            // The width is set on every bind because the picture branch switches rootView to wrap
            // content, and the holder's views persist between binds.
            layoutParams.width = resources.getDimensionPixelOffset(R.dimen.order_card_width);
            this.rootView.setLayoutParams(layoutParams);
            this.pictureView.setVisibility(View.GONE);
            this.infoLayout.setVisibility(View.VISIBLE);
            this.titleView.setText(this.attachment.getTitle());
            String picture = this.attachment.getPicture();
            // A null or empty picture is passed as an empty string; non-empty values are trimmed
            // first.
            ImageLoader.loadWithPlaceholder(TextUtils.isEmpty(picture) ? "" : picture.trim(), this.iconView);
            this.noteView.setText(this.attachment.getNote());
            this.descView.setText(this.attachment.getDesc());
            if (!TextUtils.isEmpty(this.attachment.getOrderSku())) {
                this.skuView.setVisibility(View.VISIBLE);
                this.skuView.setText(this.attachment.getOrderSku());
            } else {
                this.skuView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.attachment.getNote())) {
                this.noteView.setText(this.attachment.getNote());
                this.noteView.setVisibility(View.VISIBLE);
            } else {
                this.noteView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.attachment.getOrderTime())) {
                this.timeView.setVisibility(View.VISIBLE);
                this.timeView.setText("下单时间：" + this.attachment.getOrderTime());
            } else {
                this.timeView.setVisibility(View.GONE);
            }
            // The id row appears when either id exists, and the order id wins when both are set.
            // Example: orderID "A1" with goodsId "G9" shows the order label and copies "A1"; an
            // empty orderID with goodsId "G9" shows the goods label and copies "G9".
            if (TextUtils.isEmpty(this.attachment.getOrderID()) && TextUtils.isEmpty(this.attachment.getGoodsId())) {
                this.orderView.setVisibility(View.GONE);
                this.orderDivider.setVisibility(View.GONE);
            } else {
                this.orderDivider.setVisibility(View.VISIBLE);
                this.orderView.setVisibility(View.VISIBLE);
                // Each variable is assigned exactly once in each branch, which keeps id
                // effectively final so the click listener can capture it.
                String id;
                String text;
                if (!TextUtils.isEmpty(this.attachment.getOrderID())) {
                    id = this.attachment.getOrderID();
                    text = "订单编号：" + this.attachment.getOrderID();
                } else {
                    id = this.attachment.getGoodsId();
                    text = "商品ID：" + this.attachment.getGoodsId();
                }
                this.orderView.setText(text);
                this.orderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the raw id goes to the clipboard, without the label prefix; a short
                        // toast follows.
                        ClipboardUtil.copyText(OrderCardViewHolder.this.context, id);
                        ToastUtil.showShort("复制成功");
                    }
                });
            }
            if (!TextUtils.isEmpty(this.attachment.getActivity())) {
                this.activityView.setVisibility(View.VISIBLE);
                this.activityDivider.setVisibility(View.VISIBLE);
                this.activityView.setText(this.attachment.getActivity());
                if (!TextUtils.isEmpty(this.attachment.getActivityHref())) {
                    this.activityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BrowserActivity.startUrl(OrderCardViewHolder.this.context, OrderCardViewHolder.this.attachment.getActivityHref());
                        }
                    });
                } else {
                    // Cleared so a listener from an earlier bind does not keep opening another
                    // card's link.
                    this.activityView.setOnClickListener(null);
                }
            } else {
                this.activityView.setVisibility(View.GONE);
                this.activityDivider.setVisibility(View.GONE);
            }
            this.detailLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.attachment.getPrice())) {
                this.priceView.setVisibility(View.VISIBLE);
                this.priceView.setText(this.attachment.getPrice());
            } else {
                this.priceView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.attachment.getOrderStatus())) {
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setText(this.attachment.getOrderStatus());
            } else {
                this.statusView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.attachment.getPayMoney())) {
                this.payView.setVisibility(View.VISIBLE);
                this.payView.setText(this.attachment.getPayMoney());
            } else {
                this.payView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.attachment.getOrderCount())) {
                this.countView.setVisibility(View.VISIBLE);
                this.countView.setText(this.attachment.getOrderCount());
            } else {
                this.countView.setVisibility(View.GONE);
            }
            // Any exception while building tags lands in the catch, for example a missing "label"
            // or "url" key or a non-object array element. The catch hides the tag scroll, and tags
            // added before the failure stay in tagsLayout.
            try {
                if (this.attachment.getTags() != null) {
                    this.tagScroll.setVisibility(View.VISIBLE);
                    this.tagsDivider.setVisibility(View.VISIBLE);
                    // Cleared before parsing so tags from the previous bind do not pile up.
                    this.tagsLayout.removeAllViews();
                    JSONArray parseArray = JsonUtils.parseArray(this.attachment.getTags());
                    // Returning here skips the background step at the end of bindContent, so the
                    // background is set first.
                    if (parseArray == null) {
                        this.rootView.setBackgroundResource(getBackgroundRes());
                        return;
                    }
                    // Each element becomes one text view with 3dp side margins, labelled from
                    // "label" and opening "url" on tap. The final capture gives each listener its
                    // own URL.
                    for (int i = 0; i < parseArray.length(); i++) {
                        JSONObject jSONObject = (JSONObject) parseArray.get(i);
                        TextView textView = (TextView) LayoutInflater.from(this.context).inflate(R.layout.msg_order_card_action_text, (ViewGroup) null);
                        // Inflating with a null parent drops the layout's root params, so
                        // wrap-content params are built here.
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams2.setMargins(ScreenUtil.dpToPx(3.0f), 0, ScreenUtil.dpToPx(3.0f), 0);
                        textView.setLayoutParams(layoutParams2);
                        textView.setText(jSONObject.getString("label"));
                        final String string = jSONObject.getString("url");
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BrowserActivity.startUrl(OrderCardViewHolder.this.context, string);
                            }
                        });
                        this.tagsLayout.addView(textView);
                    }
                } else {
                    this.tagScroll.setVisibility(View.GONE);
                    this.tagsDivider.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                this.tagScroll.setVisibility(View.GONE);
                Logger.error("product tags 解析失败", this.attachment.getTags().toString(), e);
            }
        } else {
            // Picture template: only the picture shows, at wrap-content width. The placeholder
            // resource is set before the loader call so the view does not keep an earlier bind's
            // image.
            this.pictureView.setVisibility(View.VISIBLE);
            this.infoLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootView.getLayoutParams();
            layoutParams.width = -2;
            this.rootView.setLayoutParams(layoutParams);
            this.pictureView.setImageResource(R.drawable.desk_ysf_image_placeholder_loading);
            String picture = this.attachment.getPicture();
            ImageLoader.loadWithPlaceholder(TextUtils.isEmpty(picture) ? "" : picture.trim(), this.pictureView);
            // Taps go to onPictureClick only when a URL exists; otherwise any earlier listener is
            // removed.
            if (!TextUtils.isEmpty(this.attachment.getUrl())) {
                this.pictureView.setOnClickListener(this::onPictureClick);
            } else {
                this.pictureView.setOnClickListener(null);
            }
            // Hides rows that an earlier info-card bind may have made visible.
            this.tagsDivider.setVisibility(View.GONE);
            this.orderView.setVisibility(View.GONE);
            this.orderDivider.setVisibility(View.GONE);
            this.timeView.setVisibility(View.GONE);
            this.activityDivider.setVisibility(View.GONE);
            this.activityView.setVisibility(View.GONE);
        }
        // The background depends only on message direction and is the same for both templates.
        this.rootView.setBackgroundResource(getBackgroundRes());
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected int getContentLayoutId() {
        return R.layout.msg_item_order_card;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void initContentViews() {
        this.rootView = findViewById(R.id.order_card_root_view);
        this.titleView = findViewById(R.id.order_card_title_view);
        this.iconView = findViewById(R.id.order_card_icon_view);
        this.descView = findViewById(R.id.order_card_desc_view);
        this.noteView = findViewById(R.id.order_card_note_view);
        this.pictureView = findViewById(R.id.order_card_picture_view);
        this.infoLayout = findViewById(R.id.order_card_info_layout);
        this.tagsLayout = findViewById(R.id.order_card_tags_layout);
        this.tagScroll = findViewById(R.id.order_card_tag_scroll);
        this.tagsDivider = findViewById(R.id.order_card_tags_divider);
        this.priceView = findViewById(R.id.order_card_price_view);
        this.statusView = findViewById(R.id.order_card_status_view);
        this.detailLayout = findViewById(R.id.order_card_detail_layout);
        this.payView = findViewById(R.id.order_card_pay_view);
        this.countView = findViewById(R.id.order_card_count_view);
        this.orderView = findViewById(R.id.order_card_order_view);
        this.timeView = findViewById(R.id.order_card_time_view);
        this.activityView = findViewById(R.id.order_card_activity_view);
        this.orderDivider = findViewById(R.id.order_card_order_divider);
        this.skuView = findViewById(R.id.order_card_sku_view);
        this.activityDivider = findViewById(R.id.order_card_activity_divider);
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void onContentClick() {
        if (this.attachment.getUrl() != null) {
            String trim = this.attachment.getUrl().trim();
            if (isUrl(trim)) {
                if (TextUtils.isEmpty(Uri.parse(trim).getScheme())) {
                    trim = "https://" + trim;
                }
                if (trim.startsWith("http://") || trim.startsWith("https://")) {
                    BrowserActivity.startUrl(this.context, trim);
                }
            }
        }
    }
}

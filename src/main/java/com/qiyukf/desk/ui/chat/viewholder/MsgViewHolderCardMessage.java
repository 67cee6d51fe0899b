/*
 * Renders a card message as a vertical stack of views inside cardContainer. bindContent reads the
 * CardMessage attachment, inflates one layout per card according to its type string, and styles it
 * from the card's CardStyle and the shared ThemeConfig. Each card is appended through
 * addCardWithDivider, and float cards follow as horizontal scroll rows through addCard. In click
 * handlers an item action of 0 opens its URL in BrowserActivity and any other value goes to an
 * action handler. Product and order cards page through items with fillProductItems and
 * fillOrderItems, and image cards are sized later through CardImageCallback and runOnUiThread.
 */
package com.qiyukf.desk.ui.chat.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.protocol.notification.CardMessage;
import com.qiyukf.desk.protocol.notification.CardMessage.CardItem;
import com.qiyukf.desk.protocol.notification.CardMessage.FloatCard;
import com.qiyukf.desk.protocol.notification.CardMessage.GoodsItem;
import com.qiyukf.desk.protocol.notification.CardMessage.OrderInfo;
import com.qiyukf.desk.protocol.notification.CardMessage.CardStyle;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.widget.flowlayout.FlowLayout;
import com.qiyukf.desk.widget.flowlayout.TagAdapter;
import com.qiyukf.desk.widget.flowlayout.TagFlowLayout;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import app.chat.LinkTouchListener;
import app.util2.ImageUrlUtil;
import app.thread.HandlerFactory;
import theme.ThemeConfig;
import util2.ScreenUtil;
import util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgViewHolderCardMessage extends MessageViewHolder {

    /**
     * Attachment of the message being bound. It is set at the start of bindContent and read
     * afterwards by addCardWithDivider and by the pagination listeners, which also write the
     * chosen page back into it so that a later bind of the same message starts on that page.
     */
    private CardMessage cardMessage;
    /**
     * Vertical container that receives every card and float-card view. It is looked up once in
     * initContentViews, its width is forced to the card_max_width dimension on each bind, and it
     * is emptied before a non-empty message is rebuilt.
     */
    private LinearLayout cardContainer;

    /**
     * Static so that the nested static item views can read the same singleton theme colors as the
     * holder itself.
     */
    public static ThemeConfig getThemeConfig() {
        return ThemeConfig.getInstance();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_card_message_layout;
    }

    @Override
    protected void initContentViews() {
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
    }

    /**
     * Color used for links inside rich-text cards, read from resources on each call.
     */
    private int getLinkColor(Context context) {
        return context.getResources().getColor(R.color.color_0888ff);
    }

    /**
     * Appends a regular card's view to cardContainer, first adding a divider row inside the card's
     * own view unless the card is the last entry in getCards(). With three cards, indices 0 and 1
     * get a divider and index 2 does not. The divider is tinted with the theme border color and
     * its height is the card style's divider value passed through ScreenUtil.dpToPx.
     */
    private void addCardWithDivider(ViewGroup cardItemView, int cardIndex) {

        // 添加分割线
        if (cardIndex != cardMessage.getCards().size() - 1) {
            // The divider layout is inflated against the card view for its params but not attached
            // yet; it is added as the card view's last child below.
            View dividerLayout = LayoutInflater.from(context).inflate(R.layout.card_simple, cardItemView, false);
            View divider = dividerLayout.findViewById(R.id.v_divider);
            divider.setBackgroundColor(Color.parseColor(getThemeConfig().getBorderColor()));
            // Fresh LinearLayout params replace the inflated ones so the divider spans the full
            // width and only the style's divider value decides its height.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(cardMessage.getCards().get(cardIndex).getStyle().getDivider()));
            dividerLayout.setLayoutParams(layoutParams);
            cardItemView.addView(dividerLayout);
        }

        // The card view goes into the container in both cases, so a card is never dropped because
        // it is last.
        cardContainer.addView(cardItemView);
    }

    /**
     * Appends a float-card row as it is, with no divider.
     */
    private void addCard(ViewGroup cardItemView, int cardIndex) {
        cardContainer.addView(cardItemView);
    }

    /**
     * Title, subtitle, image and link clicks all open the card-level URL; openUrl skips null or
     * empty ones, so a card without a URL simply does nothing on tap.
     */
    private void onTitleClick(CardItem cardItem, View view) {
        openUrl(cardItem.getUrl());
    }

    private void onSubtitleClick(CardItem cardItem, View view) {
        openUrl(cardItem.getUrl());
    }

    private void onImageClick(CardItem cardItem, View view) {
        openUrl(cardItem.getUrl());
    }

    /**
     * Handles a tap on a button tag. position indexes card.getData() directly because the tag
     * texts were built from that list in the same order. An action of 0 opens that item's URL; any
     * other value passes the item's content to onTextAction. The method returns true on both
     * paths.
     */
    private boolean onButtonTagClick(CardItem card, View tagView, int position, FlowLayout parent) {
        if (card.getData().get(position).getAction() == 0) {
            openUrl(card.getData().get(position).getUrl());
        } else {
            onTextAction(card.getData().get(position).getContent());
        }
        return true;
    }

    private void onLinkClick(CardItem cardItem, View view) {
        openUrl(cardItem.getUrl());
    }

    /**
     * Used by order rows: an action of 0 opens the goods URL, any other value forwards the card,
     * the goods item and the card's custom label to onProductAction.
     */
    private void onProductItemClick(GoodsItem goodsItem, CardItem cardItem, OrderInfo orderInfo, View view) {
        if (goodsItem.getAction() == 0) {
            openUrl(goodsItem.getUrl());
        } else {
            onProductAction(cardItem, goodsItem, orderInfo);
        }
    }

    /**
     * Same action split as onProductItemClick but forwarding to onButtonAction; fillProductItems
     * wires its product rows to this handler.
     */
    private void onButtonItemClick(GoodsItem goodsItem, OrderInfo orderInfo, View view) {
        if (goodsItem.getAction() == 0) {
            openUrl(goodsItem.getUrl());
        } else {
            onButtonAction(goodsItem, orderInfo);
        }
    }

    /**
     * TextUtils.isEmpty covers both null and empty strings, so items without a link never start
     * BrowserActivity.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        BrowserActivity.startUrl(context, url);
    }

    private void onProductAction(CardItem cardItem, GoodsItem goodsItem, OrderInfo orderInfo) {

    }

    private void onButtonAction(GoodsItem goodsItem, OrderInfo orderInfo) {

    }

    private void onTextAction(String content) {

    }

    /**
     * Rebuilds one page of order rows. The container is cleared, then items from pageIndex * limit
     * up to the smaller of that plus limit and the item count are inflated. With 5 items and a
     * limit of 2, page 0 shows indices 0 and 1 and page 2 shows only index 4. Every row shares the
     * card's custom label as its OrderInfo.
     */
    private void fillOrderItems(LinearLayout containerLayout, CardItem card, int pageIndex, int limit, boolean showChange) {
        containerLayout.removeAllViews();
        int start = pageIndex * limit;
        int end = Math.min(start + limit, card.getData().size());
        for (int i = start; i < end; i++) {
            GoodsItem goodsItem = card.getData().get(i);
            OrderInfo orderInfo = card.getCustomLabel();
            // Inflated with the list as parent but not attached, so the row gets params suited to
            // that list and is attached by addView once it is filled.
            LinearLayout orderItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_order_list_with_label_item, containerLayout, false);
            ImageView goodsImg = (ImageView) orderItemView.findViewById(R.id.iv_order_goods_img);
            TextView title = (TextView) orderItemView.findViewById(R.id.tv_order_goods_title);
            TextView price = (TextView) orderItemView.findViewById(R.id.tv_order_goods_price);
            TextView subtitle = (TextView) orderItemView.findViewById(R.id.tv_order_goods_desc);
            TextView count = (TextView) orderItemView.findViewById(R.id.tv_count);
            TextView sku = (TextView) orderItemView.findViewById(R.id.tv_sku);
            TextView status = (TextView) orderItemView.findViewById(R.id.tv_status);
            // Each row's divider takes the theme border color, and titles and prices use the
            // on-fore color while description, count and SKU use the tip color.
            orderItemView.findViewById(R.id.v_divider).setBackgroundColor(Color.parseColor(getThemeConfig().getBorderColor()));
            // The lambda captures this row's goods item, so each row reports its own item when
            // tapped.
            orderItemView.setOnClickListener((v) -> onProductItemClick(goodsItem, card, orderInfo, v));
            title.setTextColor(Color.parseColor(getThemeConfig().getOnForeColor()));
            price.setTextColor(Color.parseColor(getThemeConfig().getOnForeColor()));
            subtitle.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
            count.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
            sku.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
            title.setText(goodsItem.getTitle());
            price.setText(goodsItem.getPayMoney());
            subtitle.setText(goodsItem.getDesc());
            count.setText(goodsItem.getCount());
            sku.setText(goodsItem.getSku());
            status.setText(goodsItem.getStatus());
            // Picture loading is handed to ImageLoader with a placeholder, so the row is added
            // before the image arrives.
            ImageLoader.loadWithPlaceholder(goodsItem.getPicture(), goodsImg);

            containerLayout.addView(orderItemView);

        }

    }

    /**
     * Rebuilds one page of product rows with the same start and end arithmetic as fillOrderItems,
     * clearing the container first so switching pages replaces rather than appends rows. Row taps
     * go to onButtonItemClick.
     */
    private void fillProductItems(LinearLayout containerLayout, CardItem card, int pageIndex, int limit, boolean showChange) {
        containerLayout.removeAllViews();
        int start = pageIndex * limit;
        int end = Math.min(start + limit, card.getData().size());
        for (int i = start; i < end; i++) {
            GoodsItem goodsItem = card.getData().get(i);
            OrderInfo orderInfo = card.getCustomLabel();
            LinearLayout productView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_goods_item, containerLayout, false);
            ImageView goodsImg = (ImageView) productView.findViewById(R.id.iv_goods_img);
            TextView title = (TextView) productView.findViewById(R.id.tv_goods_title);
            TextView subtitle = (TextView) productView.findViewById(R.id.tv_goods_desc);
            TextView price = (TextView) productView.findViewById(R.id.tv_goods_price);
            View divider = productView.findViewById(R.id.v_divider);
            productView.setOnClickListener((v) -> onButtonItemClick(goodsItem, orderInfo, v));
            ImageLoader.loadWithPlaceholder(goodsItem.getPicture(), goodsImg);
            title.setText(goodsItem.getTitle());
            subtitle.setText(goodsItem.getDesc());
            price.setText(goodsItem.getPrice());
            title.setTextColor(Color.parseColor(getThemeConfig().getOnForeColor()));
            subtitle.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
            // With paging enabled every row shows its divider. Without it only the item at
            // absolute index 0 hides its divider, so on a list starting at index 0 the first row
            // has none and each later row does.
            if (showChange) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
            }
            divider.setBackgroundColor(Color.parseColor(getThemeConfig().getBorderColor()));
            containerLayout.addView(productView);

        }

    }

    /**
     * Builds the full view tree for the bound message. The container width is fixed to the
     * card_max_width dimension before anything else, and that same conWidth later drives image
     * scaling and button tag widths.
     */
    @Override
    protected void bindContent() {
        cardMessage = (CardMessage) message.getAttachment();
        FrameLayout.LayoutParams cardLayoutParams = (FrameLayout.LayoutParams) cardContainer.getLayoutParams();
        int conWidth = (int) context.getResources().getDimension(R.dimen.card_max_width);
        cardLayoutParams.width = conWidth;
        cardContainer.setLayoutParams(cardLayoutParams);
        // A missing attachment or an empty card list ends the bind here, after the width is set
        // but before the container is cleared.
        if (cardMessage == null || cardMessage.getCards() == null || cardMessage.getCards().isEmpty()) {
            return;
        }
        // Clearing first keeps views from an earlier bind from piling up, since every branch below
        // only appends.
        cardContainer.removeAllViews();
        for (int i = 0; i < cardMessage.getCards().size(); i++) {
            CardItem card = cardMessage.getCards().get(i);
            LinearLayout cardItemView;
            // The card's type string picks one branch; a type matching none of them adds no view
            // for that card, and its index still counts when addCardWithDivider checks for the
            // last card.
            if ("title".equals(card.getType())) {
                cardItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_title, cardContainer, false);
                LinearLayout titleLayout = (LinearLayout) cardItemView.findViewById(R.id.ll_card);
                ImageView cardIcon = (ImageView) cardItemView.findViewById(R.id.iv_card);
                TextView titleTxt = (TextView) cardItemView.findViewById(R.id.tv_title);
                // Style padding is applied as raw pixel values in left, top, right, bottom order,
                // the same pattern every card branch repeats.
                titleLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb()
                );
                titleLayout.setOnClickListener((v) -> onTitleClick(card, v));
                titleTxt.setText(card.getContent());
                // The one-argument setTextSize treats the style's font size as scaled pixels.
                titleTxt.setTextSize(card.getStyle().getFontSize());
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so every style and theme color read in this class has to be a valid color
                // string.
                titleTxt.setTextColor(Color.parseColor(card.getStyle().getFontColor()));
                if (!TextUtils.isEmpty(card.getImg())) {
                    cardIcon.setVisibility(View.VISIBLE);
                    // A style image height of exactly 14 is replaced by a fixed 40 by 40 load
                    // size; any other height is used for both width and height, giving a square
                    // icon.
                    if (card.getStyle().getImageHeight() == 14) {
                        ImageLoader.loadResized(card.getImg(), cardIcon, 40, 40);
                    } else {
                        ImageLoader.loadResized(card.getImg(), cardIcon, card.getStyle().getImageHeight(), card.getStyle().getImageHeight());
                    }
                } else {
                    cardIcon.setVisibility(View.GONE);
                }
                addCardWithDivider(cardItemView, i);
            } else if ("rich".equals(card.getType())) {
                cardItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_rich, cardContainer, false);
                TextView richTxt = (TextView) cardItemView.findViewById(R.id.tv_rich);
                // Rich cards show linked text: links get the fixed link color, LinkTouchListener
                // handles touches on them, and ImageUrlUtil renders the content with inline images
                // scaled to the emoticon size dimension.
                richTxt.setLinkTextColor(getLinkColor(context));
                richTxt.setOnTouchListener(LinkTouchListener.create());
                int emoticonSize = (int) richTxt.getResources().getDimension(R.dimen.nim_emoticon_size);
                ImageUrlUtil.setRichText(richTxt, card.getContent(), emoticonSize);
                addCardWithDivider(cardItemView, i);
            } else if ("subtitle".equals(card.getType())) {
                cardItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_sub_title, cardContainer, false);
                LinearLayout subtitleLayout = (LinearLayout) cardItemView.findViewById(R.id.ll_subtitle_card);
                ImageView cardIcon = (ImageView) cardItemView.findViewById(R.id.iv_subtitle_card);
                TextView titleTxt = (TextView) cardItemView.findViewById(R.id.tv_subtitle_card_title);
                TextView subtitleTxt = (TextView) cardItemView.findViewById(R.id.tv_subtitle);
                // Only the subtitle branch paints the whole card background from the style.
                cardItemView.setBackgroundColor(Color.parseColor(card.getStyle().getBackgroundColor()));
                subtitleLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb()
                );
                subtitleLayout.setOnClickListener((v) -> onSubtitleClick(card, v));
                titleTxt.setText(card.getContent());
                titleTxt.setTextSize(card.getStyle().getFontSize());
                titleTxt.setTextColor(Color.parseColor(card.getStyle().getFontColor()));
                subtitleTxt.setText(card.getSubContent());
                subtitleTxt.setTextSize(card.getStyle().getSubFontSize());
                subtitleTxt.setTextColor(Color.parseColor(card.getStyle().getSubFontColor()));
                // Unlike the title branch, the icon is only hidden when there is no image; when
                // there is one, its visibility stays as the layout defines it.
                if (!TextUtils.isEmpty(card.getImg())) {
                    ImageLoader.loadResized(card.getImg(), cardIcon, card.getStyle().getImageHeight(), card.getStyle().getImageHeight());
                } else {
                    cardIcon.setVisibility(View.GONE);
                }
                addCardWithDivider(cardItemView, i);
            } else if ("image".equals(card.getType())) {
                cardItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_image, cardContainer, false);
                LinearLayout imageTitleLayout = (LinearLayout) cardItemView.findViewById(R.id.ll_image_card);
                ImageView titleImg = (ImageView) cardItemView.findViewById(R.id.iv_image_card);
                imageTitleLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb()
                );
                imageTitleLayout.setOnClickListener((v) -> onImageClick(card, v));
                // The bitmap is fetched asynchronously. CardImageCallback carries conWidth, the
                // card and the target view, so ScaleBitmapRunnable can size the image to the
                // card's inner width once the bitmap arrives.
                ImageLoader.fetchBitmap(card.getImg(), new CardImageCallback(this, conWidth, card, titleImg));
                addCardWithDivider(cardItemView, i);
            } else if ("flow".equals(card.getType())) {
                LinearLayout flowContainerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_flow_list, cardContainer, false);
                LinearLayout containerLayout = (LinearLayout) flowContainerLayout.findViewById(R.id.card_card_container);
                TextView paginationTxt = (TextView) flowContainerLayout.findViewById(R.id.tv_change);
                // Flow cards list every step at once, so the page-switch control from the shared
                // layout stays hidden.
                paginationTxt.setVisibility(View.GONE);
                containerLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb()
                );
                // 填充物品的流程布局
                for (int goodsIndex = 0; goodsIndex < card.getData().size(); ++goodsIndex) {
                    // Each step becomes one row with a dot, a vertical connector, a title and a
                    // subtitle; text sizes come from the card style and the connector is tinted
                    // with the theme tip color.
                    GoodsItem goodsItem = card.getData().get(goodsIndex);
                    LinearLayout goodsItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_flow_item, containerLayout, false);
                    ImageView dotImg = (ImageView) goodsItemView.findViewById(R.id.nim_card_flow_dot);
                    View verticalDivider = goodsItemView.findViewById(R.id.v_divider_vertical);
                    TextView titleTxt = (TextView) goodsItemView.findViewById(R.id.tv_flow_title);
                    TextView subtitleTxt = (TextView) goodsItemView.findViewById(R.id.tv_flow_subtitle);
                    titleTxt.setText(goodsItem.getTitle());
                    subtitleTxt.setText(goodsItem.getSubtitle());
                    titleTxt.setTextSize(card.getStyle().getFontSize());
                    subtitleTxt.setTextSize(card.getStyle().getSubFontSize());
                    verticalDivider.getBackground().setColorFilter(Color.parseColor(getThemeConfig().getTipColor()), PorterDuff.Mode.SRC_IN);
                    subtitleTxt.setTextColor(Color.parseColor(card.getStyle().getSunFontColor()));
                    // A step whose current flag is 1 is highlighted: outgoing messages color the
                    // dot and title with the theme's on-primary color, incoming ones with the
                    // dialog color. Every other step gets a placeholder-colored dot and the
                    // style's font color for its title.
                    if (goodsItem.getCurrent() == 1) {
                        if (message.getDirect() == MsgDirectionEnum.Out) {
                            dotImg.getBackground().setColorFilter(Color.parseColor(getThemeConfig().getOnPrimaryColor()), PorterDuff.Mode.SRC_IN);
                            titleTxt.setTextColor(Color.parseColor(getThemeConfig().getOnPrimaryColor()));
                        } else {
                            dotImg.getBackground().setColorFilter(Color.parseColor(getThemeConfig().getDialogColor()), PorterDuff.Mode.SRC_IN);
                            titleTxt.setTextColor(Color.parseColor(getThemeConfig().getDialogColor()));
                        }
                    } else {
                        dotImg.getBackground().setColorFilter(Color.parseColor(getThemeConfig().getPlaceholderColor()), PorterDuff.Mode.SRC_IN);
                        titleTxt.setTextColor(Color.parseColor(card.getStyle().getFontColor()));
                    }
                    containerLayout.addView(goodsItemView);
                }
                addCardWithDivider(flowContainerLayout, i);
            } else if ("product".equals(card.getType())) {
                LinearLayout productContainerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_flow_list, cardContainer, false);
                LinearLayout containerLayout = (LinearLayout) productContainerLayout.findViewById(R.id.card_card_container);
                TextView paginationTxt = (TextView) productContainerLayout.findViewById(R.id.tv_change);
                containerLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb()
                );
                // Page count is the ceiling of the item count over the message's card limit: 5
                // items with a limit of 2 give ceil(2.5) = 3 pages.
                int totalItems = card.getData().size();
                int itemsPerLine = cardMessage.getCardLimit();
                int totalLines = (int) Math.ceil((double) totalItems / itemsPerLine);
                // A one-element array lets the click listener below change the page index, since
                // locals captured by an anonymous class must be effectively final.
                int[] currentLine = new int[]{cardMessage.getCurrentPageIndex()};
                paginationTxt.setVisibility(View.GONE);
                // The first fill uses the page index stored on the message, so a rebind shows the
                // page last chosen.
                fillProductItems(containerLayout, card, currentLine[0], itemsPerLine, cardMessage.isShowChange());
                // The switch control is shown only when the message enables it and there are at
                // least two pages, which also keeps totalLines above zero for the modulo in the
                // listener.
                if (cardMessage.isShowChange() && totalLines > 1) {
                    paginationTxt.setVisibility(View.VISIBLE);
                    paginationTxt.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
                    paginationTxt.setTextColor(Color.parseColor(getThemeConfig().getDialogColor()));
                    paginationTxt.getCompoundDrawables()[0].setColorFilter(Color.parseColor(getThemeConfig().getDialogColor()), PorterDuff.Mode.SRC_IN);
                    paginationTxt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Pages advance cyclically: with 3 pages the index goes 0, 1, 2, then
                            // back to 0. The new index is saved on the message after the rows are
                            // refilled.
                            currentLine[0] = (currentLine[0] + 1) % totalLines;
                            fillProductItems(containerLayout, card, currentLine[0], itemsPerLine, cardMessage.isShowChange());
                            cardMessage.setCurrentPageIndex(currentLine[0]);
                        }
                    });
                }
                addCardWithDivider(productContainerLayout, i);
            } else if ("order".equals(card.getType())) {
                LinearLayout orderContainerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_order_list, cardContainer, false);
                LinearLayout orderLayout = (LinearLayout) orderContainerLayout.findViewById(R.id.ll_order_card);
                LinearLayout orderListLayout = (LinearLayout) orderContainerLayout.findViewById(R.id.ll_order_list);
                TextView orderIdTxt = (TextView) orderContainerLayout.findViewById(R.id.tv_order_id);
                TextView orderTimeTxt = (TextView) orderContainerLayout.findViewById(R.id.tv_order_time);
                View paginationDivider = orderContainerLayout.findViewById(R.id.v_order_pagination_divider);
                TextView paginationTxt = (TextView) orderContainerLayout.findViewById(R.id.tv_order_pagination);
                // A custom label with a non-empty order id supplies the prefix, giving "label:
                // id"; otherwise the string resource prefix is followed directly by the order id.
                if (card.getCustomLabel() != null && !TextUtils.isEmpty(card.getCustomLabel().getOrderId())) {
                    orderIdTxt.setText(card.getCustomLabel().getOrderId() + ": " + card.getOrderId());
                } else {
                    orderIdTxt.setText(context.getString(R.string.nim_card_message_order_message_order_id_label) + card.getOrderId());
                }
                orderIdTxt.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
                orderTimeTxt.setText(card.getOrderTime());
                orderTimeTxt.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
                orderLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb()
                );
                int totalItems = card.getData().size();
                int itemsPerLine = cardMessage.getCardLimit();
                int totalLines = (int) Math.ceil((double) totalItems / itemsPerLine);
                // Tapping the order id copies the raw order id, without its label, to the
                // clipboard as plain text.
                orderIdTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any exception from getting the clipboard service or setting the clip
                        // shows the failure toast instead of propagating out of the click.
                        try {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Label", card.getOrderId());
                            clipboard.setPrimaryClip(clip);
                            ToastUtil.showShortRes(R.string.copied_to_clipboard);
                        } catch (Exception e) {
                            ToastUtil.showShortRes(R.string.copy_to_clipboard_failed);
                        }
                    }
                });
                // Paging works as in the product branch, with the pagination divider shown and
                // hidden together with the switch control.
                int[] currentLine = new int[]{cardMessage.getCurrentPageIndex()};
                paginationDivider.setVisibility(View.GONE);
                paginationTxt.setVisibility(View.GONE);
                fillOrderItems(orderListLayout, card, currentLine[0], itemsPerLine, cardMessage.isShowChange());
                if (cardMessage.isShowChange() && totalLines > 1) {
                    paginationDivider.setVisibility(View.VISIBLE);
                    paginationTxt.setVisibility(View.VISIBLE);
                    paginationDivider.setBackgroundColor(Color.parseColor(getThemeConfig().getBorderColor()));
                    paginationTxt.setTextColor(Color.parseColor(getThemeConfig().getDialogColor()));
                    paginationTxt.getCompoundDrawables()[0].setColorFilter(Color.parseColor(getThemeConfig().getDialogColor()), PorterDuff.Mode.SRC_IN);
                    paginationTxt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same cyclic advance and save as the product listener, refilling the
                            // order list instead.
                            currentLine[0] = (currentLine[0] + 1) % totalLines;
                            fillOrderItems(orderListLayout, card, currentLine[0], itemsPerLine, cardMessage.isShowChange());
                            cardMessage.setCurrentPageIndex(currentLine[0]);
                        }
                    });
                }
                addCardWithDivider(orderContainerLayout, i);
            } else if ("button".equals(card.getType())) {
                LinearLayout btnContainerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_button_card, cardContainer, false);
                LinearLayout btnLayout = (LinearLayout) btnContainerLayout.findViewById(R.id.ll_button_card);
                TagFlowLayout containerLayout = (TagFlowLayout) btnContainerLayout.findViewById(R.id.tfl_button_container);
                btnLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb()
                );
                // Tag texts are the items' titles in data order, which is what lets
                // onButtonTagClick use the tag position as a data index.
                List<String> tagTxts = new ArrayList();

                for (int j = 0; j < card.getData().size(); ++j) {
                    tagTxts.add(card.getData().get(j).getTitle());
                }

                containerLayout.setAdapter(new TagAdapter<String>(tagTxts) {

                    @Override
                    public View getView(FlowLayout parent, int position, String t) {
                        View btnView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_card_message_list_button_tag, parent, false);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnView.getLayoutParams());
                        // Splits the inner card width evenly across getNumInRow() tags, after
                        // removing the 8 dp right margin each tag gets. With conWidth 600, padding
                        // 20 on each side, 8 dp equal to 16 px and 3 per row: (600 - 20 - 20 - 48)
                        // / 3 = 170 px per tag.
                        lp.width = (conWidth - card.getStyle().getPl() - card.getStyle().getPr() - ScreenUtil.dpToPx(8.0F) * card.getNumInRow()) / card.getNumInRow();
                        // The 8 dp right margin here is the same amount subtracted per tag in the
                        // width above, so a full row fits the inner width; the 10 dp top margin
                        // spaces the rows.
                        lp.setMargins(0, ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(8.0F), 0);
                        btnView.setLayoutParams(lp);
                        TextView btnTxt = (TextView) btnView.findViewById(R.id.tv_tag);
                        btnTxt.setTextColor(Color.parseColor(card.getStyle().getFontColor()));
                        btnTxt.setTextSize(card.getStyle().getFontSize());
                        // The tag's own background drawable is tinted with the style background
                        // color rather than replaced, so its shape from the layout is kept.
                        btnTxt.getBackground().setColorFilter(Color.parseColor(card.getStyle().getBackgroundColor()), PorterDuff.Mode.SRC_IN);
                        btnTxt.setText(t);
                        return btnView;
                    }
                });
                // The listener receives the tag view, its position and the flow layout, and passes
                // them on with the card so the handler can find the tapped item.
                containerLayout.setOnTagClickListener((view, position, parent) -> {
                    return onButtonTagClick(card, view, position, parent);
                });
                addCardWithDivider(btnContainerLayout, i);
            } else if ("link".equals(card.getType())) {
                LinearLayout btnContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nim_card_message_list_link_tag, cardContainer, false);
                LinearLayout linearLayout = (LinearLayout) btnContainer.findViewById(R.id.ll_link_card);
                TextView linkTxt = (TextView) btnContainer.findViewById(R.id.tv_link);
                linearLayout.setPadding(
                        card.getStyle().getPl(),
                        card.getStyle().getPt(),
                        card.getStyle().getPr(),
                        card.getStyle().getPb());
                // Taps anywhere in the padded link row open the card URL, not only taps on the
                // text.
                linearLayout.setOnClickListener((v) -> onLinkClick(card, v));
                linkTxt.setText(card.getContent());
                linkTxt.setTextColor(Color.parseColor(card.getStyle().getFontColor()));
                linkTxt.setTextSize(card.getStyle().getFontSize());
                addCardWithDivider(btnContainer, i);
            }
        }
        // Float cards are appended after all regular cards, each as one horizontal scroll row with
        // no divider; float types other than product and button add nothing.
        for (int floatCardIndex = 0; floatCardIndex < cardMessage.getFloatCards().size(); floatCardIndex++) {
            FloatCard floatCard = cardMessage.getFloatCards().get(floatCardIndex);
            View floatCareView;
            if ("product".equals(floatCard.getType())) {
                floatCareView = LayoutInflater.from(context).inflate(R.layout.nim_card_message_float_layout, cardContainer, false);
                HorizontalScrollView floatScrollView = (HorizontalScrollView) floatCareView;
                LinearLayout llContainer = (LinearLayout) floatScrollView.findViewById(R.id.lay_container);
                // WRAP_CONTENT FrameLayout params fit the HorizontalScrollView, which is a
                // FrameLayout, and let the row grow wider than the screen so it scrolls.
                llContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int goodsIndex = 0; goodsIndex < floatCard.getData().size(); ++goodsIndex) {
                    GoodsItem goodsItem = floatCard.getData().get(goodsIndex);
                    // Each goods item gets its own item view, built in code and bound with the
                    // float card's shared style.
                    CardFloatProductItemView itemView = new CardFloatProductItemView(context);
                    itemView.bind(goodsItem, floatCard.getStyle());
                    llContainer.addView(itemView);
                }
                addCard(floatScrollView, floatCardIndex);
            } else if ("button".equals(floatCard.getType())) {
                floatCareView = LayoutInflater.from(context).inflate(R.layout.nim_card_message_float_layout, cardContainer, false);
                HorizontalScrollView floatScrollView = (HorizontalScrollView) floatCareView;
                LinearLayout llContainer = (LinearLayout) floatScrollView.findViewById(R.id.lay_container);
                llContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Button rows are aligned by message direction: incoming messages pass
                // Gravity.LEFT to setGravity, outgoing ones Gravity.RIGHT.
                if (isIncoming()) {
                    setGravity(llContainer, Gravity.LEFT);
                } else {
                    setGravity(llContainer, Gravity.RIGHT);
                }
                for (int goodsIndex = 0; goodsIndex < floatCard.getData().size(); ++goodsIndex) {
                    GoodsItem goodsItem = floatCard.getData().get(goodsIndex);
                    CardFloatButtonItemView itemView = new CardFloatButtonItemView(context);
                    itemView.bind(goodsItem, floatCard.getStyle());
                    llContainer.addView(itemView);
                }
                addCard(floatScrollView, floatCardIndex);
            }
        }

    }

    /**
     * Runs the runnable inline when the caller is already on the main looper and otherwise posts
     * it to the UI handler. CardImageCallback depends on this to update the ImageView from
     * whichever thread delivers the bitmap.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerFactory.getUiHandler().post(runnable);
        }
    }

    /**
     * Tile for one goods item in a product float card. Its views are inflated in the constructor
     * and filled by bind, so bind must be called after construction; taps use the same action 0
     * versus other split as the holder.
     */
    public static class CardFloatProductItemView extends FrameLayout {

        private final Context context;
        private LinearLayout container;
        private ImageView pictureView;
        private TextView titleView;
        private TextView priceView;
        private TextView descView;

        /**
         * Code-created tiles pass no attributes and chain to the two-argument constructor, which
         * does the inflation.
         */
        public CardFloatProductItemView(Context context) {
            this(context, null);
        }

        public CardFloatProductItemView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            this.context = context;
            initViews();
        }

        private void initViews() {
            // Inflating with this as the root attaches the layout directly inside the FrameLayout,
            // so the tile needs no extra addView.
            View mView = View.inflate(getContext(), R.layout.nim_card_float_product_item_view, this);
            container = (LinearLayout) mView.findViewById(R.id.ll_container);
            pictureView = (ImageView) mView.findViewById(R.id.iv_img);
            titleView = (TextView) mView.findViewById(R.id.tv_float_product_title);
            priceView = (TextView) mView.findViewById(R.id.tv_price);
            descView = (TextView) mView.findViewById(R.id.tv_desc);
            // The container's background drawable is tinted with the theme fore color, keeping its
            // shape from the layout.
            container.getBackground().setColorFilter(Color.parseColor(getThemeConfig().getForeColor()), PorterDuff.Mode.SRC_IN);
        }

        private void onItemClick(GoodsItem goodsItem, View view) {
            if (goodsItem.getAction() == 0) {
                openUrl(goodsItem.getUrl());
            } else {
                onItemAction(goodsItem);
            }
        }

        private void openUrl(String url) {
            if (TextUtils.isEmpty(url)) return;
            BrowserActivity.startUrl(context, url);
        }

        private void onItemAction(GoodsItem goodsItem) {

        }

        /**
         * Fills the tile from one goods item. Padding comes from the style in pieces: the title
         * takes left and right, the price left and bottom, and the description right and bottom.
         */
        public void bind(GoodsItem goodsItem, CardStyle styleHolder) {
            ImageLoader.loadWithPlaceholder(goodsItem.getPicture(), pictureView);
            titleView.setText(goodsItem.getTitle());
            titleView.setTextColor(Color.parseColor(getThemeConfig().getOnForeColor()));
            titleView.setPadding(styleHolder.getPl(), 0, styleHolder.getPr(), 0);
            priceView.setText(goodsItem.getPrice());
            priceView.setPadding(styleHolder.getPl(), 0, 0, styleHolder.getPb());
            descView.setText(goodsItem.getDesc());
            descView.setTextColor(Color.parseColor(getThemeConfig().getTipColor()));
            descView.setPadding(0, 0, styleHolder.getPr(), styleHolder.getPb());
            container.setOnClickListener((view) -> onItemClick(goodsItem, view));
        }
    }

    /**
     * Label button for one goods item in a button float card, inflated in the constructor and
     * filled by bind; action 0 opens the item URL and any other value passes its content to
     * onItemAction.
     */
    public static class CardFloatButtonItemView extends FrameLayout {

        private final Context context;
        private TextView labelView;

        public CardFloatButtonItemView(Context context) {
            this(context, null);
        }

        public CardFloatButtonItemView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            this.context = context;
            this.initView();
        }

        private void initView() {
            View mView = View.inflate(getContext(), R.layout.nim_card_float_button_item_view, this);
            labelView = (TextView) mView.findViewById(R.id.tv_text_content);
        }

        private void onItemClick(GoodsItem goodsItem, View view) {
            if (goodsItem.getAction() == 0) {
                openUrl(goodsItem.getUrl());
            } else {
                onItemAction(goodsItem.getContent());
            }
        }

        private void openUrl(String url) {
            if (TextUtils.isEmpty(url)) return;
            BrowserActivity.startUrl(context, url);
        }

        private void onItemAction(String data) {
        }

        /**
         * Unlike the product tile, every visual property here comes from the float card's style:
         * padding on all four sides, background color, font size and font color.
         */
        public void bind(GoodsItem goodsItem, CardStyle styleHolder) {
            labelView.setText(goodsItem.getTitle());
            labelView.setPadding(styleHolder.getPl(), styleHolder.getPt(), styleHolder.getPr(), styleHolder.getPb());
            labelView.setBackgroundColor(Color.parseColor(styleHolder.getBackgroundColor()));
            labelView.setTextSize(styleHolder.getFontSize());
            labelView.setTextColor(Color.parseColor(styleHolder.getFontColor()));
            labelView.setOnClickListener((view) -> onItemClick(goodsItem, view));
        }
    }

}

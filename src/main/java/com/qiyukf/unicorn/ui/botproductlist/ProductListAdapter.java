/*
 * Binds ProductListBean rows, taken from a ProductAction, to list item views. Each row view is
 * inflated once and keeps its views in a ViewHolder tag, and initializeViews picks the block to
 * show from the bean's type: "1" shows a shop header, "0" shows a product detail block with a
 * click handler. Clicking a product with action type "url" passes its action URL to the SDK's
 * message-item click listener when one is set. Action type "block" opens a
 * BotProductDetailDoneDialog whose done click goes to clickCallback and then closes the dialog.
 */
package com.qiyukf.unicorn.ui.botproductlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.uikit.ImageLoader;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.model.bot.product.ProductAction;
import com.qiyukf.unicorn.model.bot.product.ProductListBean;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Holds the list reference returned by productAction.getProductList(); addDataList appends to
     * this same reference.
     */
    private List<ProductListBean> items;

    private BotProductDetailDoneDialog.ClickCallback clickCallback;

    public ProductListAdapter(Context context, ProductAction productAction) {
        this.items = productAction.getProductList();
        this.context = context;
    }

    /**
     * Only appends; the list view shows the new rows once the caller notifies it of the data
     * change.
     */
    public void addDataList(List<ProductListBean> productListBeanList) {
        items.addAll(productListBeanList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductListBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position in items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when no recycled view is passed in, and its ViewHolder is
        // kept in the tag. Because views are reused, initializeViews sets visibility and content
        // for each block it shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ysf_item_bot_product_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        final ProductListBean productListBean = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(productListBean, holder);
        return convertView;
    }

    private void initializeViews(final ProductListBean productListBean, ViewHolder holder) {
        // Type "1" is a shop header: the product block is hidden, and the image and subtitle are
        // shown only when their values are non-empty.
        if ("1".equals(productListBean.getType())) {
            holder.ysfLlBotProductShopParent.setVisibility(View.VISIBLE);
            holder.ysfItemBotProductInfoParent.setVisibility(View.GONE);

            holder.ysfIvItemBotProductShopName.setText(productListBean.getTitle());
            if (TextUtils.isEmpty(productListBean.getImageUrl())) {
                holder.ysfIvItemBotProductShopImg.setVisibility(View.GONE);
            } else {
                ImageLoader.loadImage(productListBean.getImageUrl(), holder.ysfIvItemBotProductShopImg, holder.ysfIvItemBotProductShopImg.getWidth(), holder.ysfIvItemBotProductShopImg.getHeight());
                holder.ysfIvItemBotProductShopImg.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(productListBean.getSubTitle())) {
                holder.ysfTvItemBotProductSubTitle.setText(productListBean.getSubTitle());
                holder.ysfTvItemBotProductSubTitle.setVisibility(View.VISIBLE);
            } else {
                holder.ysfTvItemBotProductSubTitle.setVisibility(View.GONE);
            }
        } else if ("0".equals(productListBean.getType())) {
            holder.ysfLlBotProductShopParent.setVisibility(View.GONE);
            holder.ysfItemBotProductInfoParent.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(productListBean.getImageUrl())) {
                ImageLoader.loadImage(productListBean.getImageUrl(), holder.ysfIvBotProductDetailImg, holder.ysfIvBotProductDetailImg.getWidth(), holder.ysfIvBotProductDetailImg.getHeight());
                holder.ysfIvBotProductDetailImg.setVisibility(View.VISIBLE);
            } else {
                holder.ysfIvBotProductDetailImg.setVisibility(View.GONE);
            }

            holder.ysfTvBotProductDetailTitle.setText(productListBean.getTitle());
            holder.ysfTvBotProductDetailMoney.setText(productListBean.getMoney());
            holder.ysfTvBotProductDetailSku.setText(productListBean.getSku());
            holder.ysfTvBotProductDetailStatus.setText(productListBean.getStatus());
            holder.ysfTvBotProductDetailInfo.setText(productListBean.getSubTitle());
            // A new listener is set on each bind, so a recycled row acts on the bean it currently
            // shows.
            holder.ysfItemBotProductInfoParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no message-item click listener registered in UnicornSdk, a "url" click
                    // does nothing.
                    if ("url".equals(productListBean.getActionType())) {
                        if (UnicornSdk.getInstance().onMessageItemClickListener != null) {
                            UnicornSdk.getInstance().onMessageItemClickListener.onURLClicked(context, productListBean.getActionUrl());
                        }
                    } else if("block".equals(productListBean.getActionType())){
                        final BotProductDetailDoneDialog dialog = new BotProductDetailDoneDialog(context);
                        dialog.setBotProductListBean(productListBean);
                        // clickCallback is read when the done button is pressed, so a callback set
                        // after binding still gets the bean; the dialog is dismissed whether or
                        // not one is set.
                        dialog.setCallback(new BotProductDetailDoneDialog.ClickCallback() {
                            @Override
                            public void onDoneClick(ProductListBean bean) {
                                if (clickCallback != null) {
                                    clickCallback.onDoneClick(bean);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    public void setClickCallback(BotProductDetailDoneDialog.ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Holds the views of both the shop block and the product block, so a recycled row can switch
     * between types without another lookup.
     */
    protected class ViewHolder {

        private LinearLayout ysfLlBotProductShopParent;
        private RelativeLayout ysfItemBotProductInfoParent;

        private ImageView ysfIvItemBotProductShopImg;

        private TextView ysfIvItemBotProductShopName;

        private TextView ysfTvItemBotProductSubTitle;

        private ImageView ysfIvBotProductDetailImg;

        private TextView ysfTvBotProductDetailTitle;

        private TextView ysfTvBotProductDetailMoney;

        private TextView ysfTvBotProductDetailSku;

        private TextView ysfTvBotProductDetailInfo;

        private TextView ysfTvBotProductDetailStatus;

        public ViewHolder(View view) {
            ysfIvItemBotProductShopImg = view.findViewById(R.id.ysf_iv_item_bot_product_shop_img);
            ysfIvItemBotProductShopName = view.findViewById(R.id.ysf_tv_item_bot_product_shop_name);
            ysfTvItemBotProductSubTitle = view.findViewById(R.id.ysf_tv_item_bot_product_sub_title);

            ysfIvBotProductDetailImg = view.findViewById(R.id.ysf_iv_bot_product_detail_img);
            ysfTvBotProductDetailTitle = view.findViewById(R.id.ysf_tv_bot_product_detail_title);
            ysfTvBotProductDetailMoney = view.findViewById(R.id.ysf_tv_bot_product_detail_money);
            ysfTvBotProductDetailSku = view.findViewById(R.id.ysf_tv_bot_product_detail_sku);
            ysfTvBotProductDetailInfo = view.findViewById(R.id.ysf_tv_bot_product_detail_info);
            ysfTvBotProductDetailStatus = view.findViewById(R.id.ysf_tv_bot_product_detail_status);

            ysfItemBotProductInfoParent = view.findViewById(R.id.ysf_item_bot_product_info_parent);
            ysfLlBotProductShopParent = view.findViewById(R.id.ysf_ll_bot_product_shop_parent);
        }
    }
}

/*
 * Shows one bot product's image, title, price, SKU, status and info in a popup that cannot be
 * cancelled, with cancel and confirm buttons. The constructor inflates the layout and looks up
 * every view, so all fields are ready before any setter runs. Callers pass the product through
 * setBotProductListBean, which fills the views at once, and register a ClickCallback to learn
 * which product was confirmed. Cancel closes the dialog here, while confirm only reports the
 * product and leaves closing to the callback's owner.
 */
package com.qiyukf.unicorn.ui.botproductlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.model.message.bot.BotProductListBean;
import com.qiyukf.unicorn.theme.ThemeManager;

public class BotProductDetailDoneDialog extends Dialog implements View.OnClickListener{

    private Context context;

    private View parentView;

    private ImageView ysfIvBotProductDetailImg;
    private TextView ysfTvBotProductDetailTitle;
    private TextView ysfTvBotProductDetailMoney;
    private TextView ysfTvBotProductDetailSku;
    private TextView ysfTvBotProductDetailInfo;
    private TextView ysfTvBotProductDetailStatus;
    private TextView ysfTvDialogBotProductDetailCancel;
    private TextView ysfTvDialogBotProductDetailDone;

    private BotProductListBean botProductListBean;

    /**
     * Receives the confirmed product; while it is null, the confirm button does nothing.
     */
    private ClickCallback callback;

    public BotProductDetailDoneDialog(Context context) {
        super(context, R.style.ysf_popup_dialog_style);
        this.context = context;
        init();
    }

    private void init() {
        parentView = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_bot_product_detail, null);
        setContentView(parentView);
        // The back key and touches outside do not close the dialog, so the cancel button or the
        // callback's owner must dismiss it.
        setCancelable(false);

        findView();
    }

    private void findView() {
        ysfIvBotProductDetailImg = parentView.findViewById(R.id.ysf_iv_bot_product_detail_img);
        ysfTvBotProductDetailTitle = parentView.findViewById(R.id.ysf_tv_bot_product_detail_title);
        ysfTvBotProductDetailMoney = parentView.findViewById(R.id.ysf_tv_bot_product_detail_money);
        ysfTvBotProductDetailSku = parentView.findViewById(R.id.ysf_tv_bot_product_detail_sku);
        ysfTvBotProductDetailInfo = parentView.findViewById(R.id.ysf_tv_bot_product_detail_info);
        ysfTvBotProductDetailStatus = parentView.findViewById(R.id.ysf_tv_bot_product_detail_status);
        ysfTvDialogBotProductDetailCancel = parentView.findViewById(R.id.ysf_tv_dialog_bot_product_detail_cancel);
        ysfTvDialogBotProductDetailDone = parentView.findViewById(R.id.ysf_tv_dialog_bot_product_detail_done);
        ysfTvDialogBotProductDetailCancel.setOnClickListener(this);
        ysfTvDialogBotProductDetailDone.setOnClickListener(this);

        // apply the SDK theme to the confirm button
        ThemeManager.getInstance().applyTheme(ysfTvDialogBotProductDetailDone);
    }

    private void initView(){
        // A null product closes the dialog instead of showing empty fields.
        if (botProductListBean == null) {
            dismiss();
            return;
        }
        if (!TextUtils.isEmpty(botProductListBean.getImageUrl())) {
            // The target size is the image view's current width and height, taken from its last
            // layout pass.
            ImageLoader.loadResized(botProductListBean.getImageUrl(), ysfIvBotProductDetailImg, ysfIvBotProductDetailImg.getWidth(), ysfIvBotProductDetailImg.getHeight());
            ysfIvBotProductDetailImg.setVisibility(View.VISIBLE);
        } else {
            // Without a URL the image view is removed from the layout, so the text fields take its
            // space.
            ysfIvBotProductDetailImg.setVisibility(View.GONE);
        }
        ysfTvBotProductDetailTitle.setText(botProductListBean.getTitle());
        ysfTvBotProductDetailMoney.setText(botProductListBean.getPrice());
        ysfTvBotProductDetailSku.setText(botProductListBean.getSku());
        ysfTvBotProductDetailStatus.setText(botProductListBean.getStatus());
        ysfTvBotProductDetailInfo.setText(botProductListBean.getInfo());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ysf_tv_dialog_bot_product_detail_cancel){
            dismiss();
        }else if(v.getId() == R.id.ysf_tv_dialog_bot_product_detail_done){
            // Confirm does not dismiss; the callback gets the current product, which is null if
            // the setter was never called.
            if(callback != null){
                callback.onDoneClick(botProductListBean);
            }
        }
    }

    public interface ClickCallback {

        void onDoneClick(BotProductListBean product);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window stretches to full width, wraps its height and is centred; setAttributes is
        // needed for the change to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    /**
     * Each call replaces the product and refreshes all views immediately, which works before or
     * after show because the views exist from construction.
     */
    public void setBotProductListBean(BotProductListBean botProductListBean) {
        this.botProductListBean = botProductListBean;
        initView();
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }
}

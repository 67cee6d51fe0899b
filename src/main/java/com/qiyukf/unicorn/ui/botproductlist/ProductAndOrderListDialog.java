/*
 * Shows a full-screen, bottom-anchored popup that lists product actions in up to four swipeable
 * pages, with a tab row and a sliding indicator line under it. The constructor stores the list and
 * takes its size as tabCount. init then inflates the layout, findView binds views and listeners
 * and sizes the indicator, and initView fills the tabs, attaches a ProductListPagerAdapter and
 * selects page 0. Tab clicks and page changes both write currentIndex, which
 * processTabLineLocation reads while the user drags so the indicator follows the pages. The
 * adapter exists only when the list is non-empty, so cancel and setClickCallback check it for
 * null.
 */
package com.qiyukf.unicorn.ui.botproductlist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.model.bot.product.ProductAction;
import com.qiyukf.unicorn.model.bot.product.ProductActionHelper;
import com.qiyukf.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.util.ScreenUtils;
import com.qiyukf.unicorn.widget.ViewPagerFixed;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductAndOrderListDialog extends Dialog implements View.OnClickListener {

    private final Logger mLogger = LoggerFactory.getLogger(ProductAndOrderListDialog.class);

    private TextView ysfTvDialogProductListTitle;
    private ImageView ysfIvDialogProductListClose;
    private TextView ysfTvDialogProductListEmpty;
    private TextView ysfTvDialogProductListTab1;
    private TextView ysfTvDialogProductListTab2;
    private TextView ysfTvDialogProductListTab3;
    private TextView ysfTvDialogProductListTab4;
    private ImageView ysfImDialogProductListLine;
    private ViewPagerFixed ysfVpDialogProductList;
    private LinearLayout ysfFlDialogProductListParent;
    private LinearLayout ysfLlDialogProductListTabParent;

    private String title, emptyHint;

    private List<ProductAction> datas;

    /**
     * tabCount is the list size and divides the screen width into equal tab slots, e.g. 1080 px
     * with 3 tabs gives a 360 px slot per tab.
     */
    private int screenWidth, tabCount = 0;

    private Context context;

    private ProductListPagerAdapter productListPagerAdapter;

    private View contentView;

    /**
     * Index of the page last selected, through onPageSelected or a tab click;
     * processTabLineLocation compares it with the scroll position to tell which way the user is
     * swiping.
     */
    private int currentIndex = 0;

    public ProductAndOrderListDialog(Context context, List<ProductAction> data) {
        this(context, data, "", "");
    }

    /**
     * The constructor builds and fills the whole view tree through init, so the dialog is
     * populated before show(); the shorter constructor passes an empty title and empty hint.
     */
    public ProductAndOrderListDialog(Context context, List<ProductAction> data, String title,
                                     String emptyHint) {
        super(context, R.style.ysf_popup_dialog_style);
        datas = data;
        tabCount = data.size();
        this.title = title;
        this.emptyHint = emptyHint;
        this.context = context;
        new ProductActionHelper();
        init();
    }

    private void findView() {
        ysfFlDialogProductListParent = contentView.findViewById(R.id.ysf_ll_dialog_product_list_content);
        ysfTvDialogProductListTitle = contentView.findViewById(R.id.ysf_tv_dialog_product_list_title);
        ysfIvDialogProductListClose = contentView.findViewById(R.id.ysf_iv_dialog_product_list_close);
        ysfTvDialogProductListTab1 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab1);
        ysfTvDialogProductListTab2 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab2);
        ysfTvDialogProductListTab3 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab3);
        ysfTvDialogProductListTab4 = contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab4);
        ysfImDialogProductListLine = contentView.findViewById(R.id.ysf_im_dialog_product_list_line);
        screenWidth = ScreenUtils.getScreenWidth();
        // The indicator is one tab slot wide so that it sits under exactly one tab.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
        // An empty list gives tabCount 0, and in that case the width declared in the layout is
        // kept instead of dividing by zero.
        if (tabCount != 0) {
            mParams.width = screenWidth / tabCount;
        }
        ysfImDialogProductListLine.setLayoutParams(mParams);
        ysfVpDialogProductList = contentView.findViewById(R.id.ysf_vp_dialog_product_list);
        ysfTvDialogProductListEmpty = contentView.findViewById(R.id.ysf_tv_dialog_product_list_empty);
        ysfLlDialogProductListTabParent = contentView.findViewById(R.id.ysf_ll_dialog_product_list_tab_parent);

        ysfIvDialogProductListClose.setOnClickListener(this);
        ysfTvDialogProductListTab1.setOnClickListener(this);
        ysfTvDialogProductListTab2.setOnClickListener(this);
        ysfTvDialogProductListTab3.setOnClickListener(this);
        ysfTvDialogProductListTab4.setOnClickListener(this);

        ysfVpDialogProductList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPx) {
                mLogger.info("position:" + position + "currentIndex:" + currentIndex + "offset" + offset);
                processTabLineLocation(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                resetTextView();
                switch (position) {
                    case 0:
                        ysfTvDialogProductListTab1.setTextColor(getThemeColor());
                        break;
                    case 1:
                        ysfTvDialogProductListTab2.setTextColor(getThemeColor());
                        break;
                    case 2:
                        ysfTvDialogProductListTab3.setTextColor(getThemeColor());
                        break;
                    case 3:
                        ysfTvDialogProductListTab4.setTextColor(getThemeColor());
                        break;
                    default:
                        break;
                }
                currentIndex = position;
            }
        });
    }

    /**
     * Uses the theme's custom colour string, parsed with Color.parseColor, when ThemeManager has
     * one, and otherwise the built-in blue resource.
     */
    private int getThemeColor() {
        if (ThemeManager.getInstance().hasCustomColor()) {
            return Color.parseColor(ThemeManager.getInstance().getCustomColor());
        }
        return context.getResources().getColor(R.color.ysf_blue_337EFF);
    }

    /**
     * setContentView must come before findView because views are looked up inside contentView, and
     * findView must come before initView, which uses those fields; with setCancelable(false) the
     * close button is the way out.
     */
    private void init() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_product_and_order_list, null);
        setContentView(contentView);
        setCancelable(false);
        findView();
        initView();
    }

    private void initView() {
        ysfTvDialogProductListTitle.setText(title);
        // For a null or empty list the hint is shown, the indicator and content are hidden, and
        // the method returns before the adapter is created, so productListPagerAdapter stays null.
        if (datas == null || datas.size() == 0) {
            ysfTvDialogProductListEmpty.setVisibility(View.VISIBLE);
            ysfTvDialogProductListEmpty.setText(emptyHint);
            ysfImDialogProductListLine.setVisibility(View.GONE);
            ysfFlDialogProductListParent.setVisibility(View.GONE);
            return;
        } else {
            processTabView();
        }
        // A single tab gets no indicator line.
        if (tabCount <= 1) {
            ysfImDialogProductListLine.setVisibility(View.GONE);
        } else {
            ysfImDialogProductListLine.setVisibility(View.VISIBLE);
            ysfImDialogProductListLine.setBackgroundColor(getThemeColor());
        }

        productListPagerAdapter = new ProductListPagerAdapter(context, datas, emptyHint);
        ysfVpDialogProductList.setAdapter(productListPagerAdapter);

        // Tab 1 is coloured here directly, so the first tab's highlight does not depend on a
        // page-change callback firing for page 0.
        resetTextView();
        ysfTvDialogProductListTab1.setTextColor(getThemeColor());
        ysfVpDialogProductList.setCurrentItem(0);
    }

    /**
     * The left margin is the slot width times currentIndex, plus offset times the slot width when
     * swiping forward (position equals currentIndex), or minus (1 - offset) times the slot width
     * when swiping back (position is currentIndex - 1). Example: 1080 px, 3 tabs, currentIndex 1,
     * position 0, offset 0.25 gives -0.75 * 360 + 360 = 90. Any other pair of values leaves the
     * margin as it was.
     */
    private void processTabLineLocation(int position, float offset) {
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
        if (currentIndex == 0 && position == 0) {
            mParams.leftMargin = (int) (offset * ((double) screenWidth / tabCount) + currentIndex * (screenWidth / tabCount));
        } else if (currentIndex == 1 && position == 0) {
            mParams.leftMargin = (int) (-(1 - offset) * ((double) screenWidth / tabCount) + currentIndex * (screenWidth / tabCount));
        } else if (currentIndex == 1 && position == 1) {
            mParams.leftMargin = (int) (offset * ((double) screenWidth / tabCount) + currentIndex * (screenWidth / tabCount));
        } else if (currentIndex == 2 && position == 1) {
            mParams.leftMargin = (int) (-(1 - offset) * ((double) screenWidth / tabCount) + currentIndex * (screenWidth / tabCount));
        } else if (currentIndex == 2 && position == 2) {
            mParams.leftMargin = (int) (offset * ((double) screenWidth / tabCount) + currentIndex * (screenWidth / tabCount));
        } else if (currentIndex == 3 && position == 2) {
            mParams.leftMargin = (int) (-(1 - offset) * ((double) screenWidth / tabCount) + currentIndex * (screenWidth / tabCount));
        }
        ysfImDialogProductListLine.setLayoutParams(mParams);
    }

    /**
     * The tab row is shown only when the first action has a non-empty title. Tabs 2 to 4 are made
     * visible only when enough actions exist; otherwise they keep their layout visibility.
     */
    private void processTabView() {
        if (datas.size() > 0 && !TextUtils.isEmpty(datas.get(0).getTitle())) {
            ysfLlDialogProductListTabParent.setVisibility(View.VISIBLE);
        } else {
            ysfLlDialogProductListTabParent.setVisibility(View.GONE);
        }

        if (datas.size() > 0) {
            ysfTvDialogProductListTab1.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab1.setText(datas.get(0).getTitle());
        } else {
            ysfTvDialogProductListTab1.setVisibility(View.GONE);
        }

        if (datas.size() >= 2) {
            ysfTvDialogProductListTab2.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab2.setText(datas.get(1).getTitle());
        }

        if (datas.size() >= 3) {
            ysfTvDialogProductListTab3.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab3.setText(datas.get(2).getTitle());
        }

        if (datas.size() >= 4) {
            ysfTvDialogProductListTab4.setVisibility(View.VISIBLE);
            ysfTvDialogProductListTab4.setText(datas.get(3).getTitle());
        }
    }

    /**
     * Puts every tab back to the unselected dark colour before one tab is highlighted again.
     */
    private void resetTextView() {
        ysfTvDialogProductListTab1.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        ysfTvDialogProductListTab2.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        ysfTvDialogProductListTab3.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        ysfTvDialogProductListTab4.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
    }

    @Override
    public void cancel() {
        if (productListPagerAdapter != null) {
            productListPagerAdapter.registerService(false);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The close button goes through cancel rather than dismiss, so the adapter step runs. Each
        // tab click switches the page, jumps the indicator straight to index times the slot width,
        // and sets currentIndex so later drags start from the new tab.
        if (v.getId() == R.id.ysf_iv_dialog_product_list_close) {
            cancel();
        } else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab1) {
            ysfVpDialogProductList.setCurrentItem(0);
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            mParams.leftMargin = 0;
            ysfImDialogProductListLine.setLayoutParams(mParams);
            currentIndex = 0;
        } else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab2) {
            ysfVpDialogProductList.setCurrentItem(1);
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            mParams.leftMargin = screenWidth / tabCount;
            ysfImDialogProductListLine.setLayoutParams(mParams);
            currentIndex = 1;

        } else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab3) {
            ysfVpDialogProductList.setCurrentItem(2);
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            // The one-bit left shift doubles the slot width, the margin for the third tab; e.g. a
            // 270 px slot gives 540.
            mParams.leftMargin = (screenWidth / tabCount) << 1;
            ysfImDialogProductListLine.setLayoutParams(mParams);
            currentIndex = 2;
        } else if (v.getId() == R.id.ysf_tv_dialog_product_list_tab4) {
            ysfVpDialogProductList.setCurrentItem(3);
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ysfImDialogProductListLine.getLayoutParams();
            mParams.leftMargin = (screenWidth / tabCount) * 3;
            ysfImDialogProductListLine.setLayoutParams(mParams);
            currentIndex = 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window fills the screen and is anchored to the bottom with the product dialog's
        // window animation style; this runs when the dialog is first created, after the
        // constructor has already built the content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.ysf_product_dialogWindowAnim); //设置窗口弹出动画
    }

    /**
     * The callback is forwarded only if initView created the adapter, so for an empty list the
     * call has no effect.
     */
    public void setClickCallback(BotProductDetailDoneDialog.ClickCallback clickCallback) {
        if (productListPagerAdapter != null) {
            productListPagerAdapter.setClickCallback(clickCallback);
        }
    }
}

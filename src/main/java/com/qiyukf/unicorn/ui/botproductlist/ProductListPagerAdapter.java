/*
 * Backs a ViewPager of bot product tabs, with one page per ProductAction, and feeds product data
 * that arrives later into those tabs. The constructor starts listening for custom notifications.
 * The listener decodes each payload and hands the products to a BotProductTabEntry that is still
 * loading; registerService(false) stops the listener. Tab entries are built together the first
 * time one is needed and kept in tabInfoEntryList, whose indexes line up with actions, so
 * destroyItem only detaches a view and a later instantiateItem reattaches the same one.
 */
package com.qiyukf.unicorn.ui.botproductlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.unicorn.protocol.attach.Attachment;
import com.qiyukf.unicorn.protocol.attach.bot.CustomAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.template.ProductListAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.template.ProductReturnAttachment;
import com.qiyukf.unicorn.protocol.attach.product.ProductAction;

import java.util.ArrayList;
import java.util.List;

public class ProductListPagerAdapter extends PagerAdapter {

  /**
   * Index i holds the entry built for actions.get(i). The list is filled by instantiateItem and
   * never cleared here.
   */
  private List<BotProductTabEntry> tabInfoEntryList;
  private final Context context;
  private final List<ProductAction> actions;
  /**
   * Each tab entry is given this callback when it is built, so the callback must be set before the
   * first instantiateItem call to reach the tabs.
   */
  private BotProductDetailDoneDialog.ClickCallback clickCallback;
  private final String emptyHint;
  // Routes bot product replies to the tab that is still waiting for data
  private Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
    @Override
    public void onEvent(CustomNotification message) {
      if (message.getSessionType() != SessionTypeEnum.Ysf) {
        return;
      }
      Attachment attachment = Attachment.parseAttachStr(message.getContent());
      if (attachment == null) {
        return;
      }
      if (!(attachment instanceof CustomAttachment)) {
        return;
      }
      if (!(((CustomAttachment) attachment).getAttachment() instanceof ProductReturnAttachment ||
          ((CustomAttachment) attachment).getAttachment() instanceof ProductListAttachment)) {
        return;
      }
      if (((CustomAttachment) attachment).getAttachment() instanceof ProductReturnAttachment) {
        ProductReturnAttachment productReturnAttachment = (ProductReturnAttachment) ((CustomAttachment) attachment).getAttachment();
        processReturnData(productReturnAttachment);
      } else if (((CustomAttachment) attachment).getAttachment() instanceof ProductListAttachment) {
        ProductListAttachment productListAttachment = (ProductListAttachment) ((CustomAttachment) attachment).getAttachment();
        ProductAction productAction = new ProductAction();
        productAction.setProducts(productListAttachment.getProducts());
        productAction.setLoadState(productListAttachment.getLoadState());
        // A list payload is not matched by tab id. It goes to the first tab, and only while that
        // tab is still loading.
        if (tabInfoEntryList.size() > 0 && tabInfoEntryList.get(0).isLoading()) {
          tabInfoEntryList.get(0).notifyData(productAction);
        }
      }
    }
  };

  public ProductListPagerAdapter(Context context, List<ProductAction> productActions, String emptyHint) {
    this.context = context;
    this.actions = productActions;
    this.tabInfoEntryList = new ArrayList<>(5);
    this.emptyHint = emptyHint;
    registerService(true);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(tabInfoEntryList.get(position).getParentView());
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes notifyDataSetChanged rebuild every page. Because the entries are cached,
    // this reattaches the existing views instead of creating new entries.
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
    return actions.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // All tab entries are created together the first time one is needed
    if (tabInfoEntryList.size() < (position + 1)) {
      // Example: with three actions, instantiateItem(0) finds size 0 < 1 and builds entries 0 to
      // 2. A later instantiateItem(2) finds size 3 and reuses entry 2.
      for (int count = 0; count < actions.size(); count++) {
        BotProductTabEntry productTabEntry = new BotProductTabEntry(context, actions.get(count), clickCallback, emptyHint);
        tabInfoEntryList.add(count, productTabEntry);
        // A tab whose action arrived with no products switches to its empty view straight away.
        if (actions.get(count).getProducts().size() == 0) {
          productTabEntry.setVisibleEmptyView();
        }
      }
    }

    container.addView(tabInfoEntryList.get(position).getParentView());
    return tabInfoEntryList.get(position).getParentView();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  /**
   * Pass true to start receiving custom notifications and false to stop. The constructor already
   * calls this with true, so callers only need the false call when they are done.
   */
  public void registerService(boolean flag) {
    NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, flag);
  }

  private void processReturnData(ProductReturnAttachment productReturnAttachment) {
    String tabId = productReturnAttachment.getTabId();
    ProductAction productAction = null;
    // The loop does not stop at a match, so if several actions share the tab id, the last one
    // wins.
    for (ProductAction productActionTemp : productReturnAttachment.getActions()) {
      if (productActionTemp.getTabId().equals(tabId)) {
        productAction = productActionTemp;
      }
    }
    if (productAction == null) {
      return;
    }

    // Entries with that tab id that are no longer loading are skipped.
    for (BotProductTabEntry entry : tabInfoEntryList) {
      if (entry.getTabId().equals(tabId) && entry.isLoading()) {
        entry.notifyData(productAction);
      }
    }
  }

  public void setClickCallback(BotProductDetailDoneDialog.ClickCallback callback) {
    this.clickCallback = callback;
  }
}

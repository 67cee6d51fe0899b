/*
 * Supplies the pages of a ViewPager for product queries, with one QueryProductPage per entry in
 * products, and pushes incoming query results into them. A page is created the first time its
 * position is instantiated and then kept in the pages array, so destroying an item only detaches
 * its view. The notification listener matches each result to pages by tab id.
 * registerService(false) stops the listener and releases every page created so far.
 */
package com.qiyukf.unicorn.ui.queryproduct;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.unicorn.protocol.attach.Attachment;
import com.qiyukf.unicorn.protocol.attach.query.QueryProductAttachment;
import com.qiyukf.unicorn.protocol.attach.query.QueryProductRepository;
import com.qiyukf.unicorn.protocol.attach.query.QueryProductAttachment.QueryCategory;
import com.qiyukf.unicorn.protocol.attach.query.QueryProductAttachment.QueryProductItem;

import java.util.List;

/**
 * One QueryProductPage is held for each product tab. Pages are cached in an array with one slot per tab and
 * reused across destroy and instantiate. The adapter observes notifications from construction
 * until registerService(false).
 */
public class QueryProductAdapter extends PagerAdapter {

  private final Context context;
  private final List<QueryCategory> categories;
  private final List<QueryProductItem> products;
  private final QueryProductRepository repository;
  private final QueryProductCallbacks.ProductQueryListener listener;
  /**
   * Same length as products. Slot i stays null until position i is first shown.
   */
  private final QueryProductPage[] pages;
  private int pageSize = 5;

  public QueryProductAdapter(Context context, QueryProductRepository queryProductRepository, List<QueryCategory> categories, int pageSize, List<QueryProductItem> products, QueryProductCallbacks.ProductQueryListener listener) {
    this.context = context;
    this.categories = categories;
    this.pageSize = pageSize;
    this.products = products;
    this.pages = new QueryProductPage[products.size()];
    this.repository = queryProductRepository;
    this.listener = listener;

    registerService(true);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    Log.e("QueryProductAdapter", "destroyItem: " + position);
    container.removeView(pages[position].getView());
  }

  @Override
  public int getItemPosition(Object object) {
    // Forces every page to be instantiated again after notifyDataSetChanged. Because the pages are
    // cached, the same views are reattached.
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
    return products.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (pages[position] == null) {
      // Only the page at position 0 gets true for the boolean argument. Each page receives its own
      // tab id along with the shared repository, page size and listener.
      QueryProductPage queryProductPage = new QueryProductPage(context, categories, repository, position == 0, products.get(position).getTabId(), pageSize, listener);
      pages[position] = queryProductPage;
    }
    container.addView(pages[position].getView());
    return pages[position].getView();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  // Delivers query results to the page of the matching tab while it is loading
  private final Observer notificationObserver = new Observer() {
    @Override
    public final void onEvent(Object message) {
      // Notifications from any other session type are ignored before parsing.
      if (((CustomNotification) message).getSessionType() != SessionTypeEnum.Ysf) {
        return;
      }
      Attachment attachment = Attachment.parseAttachStr(((CustomNotification) message).getContent());
      if (attachment == null) {
        return;
      }
      if (!(attachment instanceof QueryProductAttachment)) {
        return;
      }
      QueryProductAttachment queryProductAttachment = (QueryProductAttachment) attachment;

      String tabId = queryProductAttachment.getTabId();
      // Example: if the result's tab id equals products.get(1).getTabId() and page 1 is loading,
      // only page 1 gets the new page info, followed by the product list and message.
      for (int i = 0; i < products.size(); i++) {
        if (tabId.equals(products.get(i).getTabId()) && pages[i].isLoading()) {
          pages[i].updatePageInfo(queryProductAttachment.getPageInfo());
          pages[i].showProducts(queryProductAttachment.getProductList(), queryProductAttachment.getMessage());
        }
      }
    }
  };

  /**
   * Pass true to observe and false to stop. The constructor already makes the true call.
   */
  public void registerService(boolean flag) {
    NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, flag);
    // Stopping also releases the pages. Null slots belong to tabs that were never shown and are
    // skipped.
    if (!flag) {
      for (QueryProductPage queryProductPage : pages) {
        if (queryProductPage != null) {
          queryProductPage.release();
        }
      }
    }
  }
}

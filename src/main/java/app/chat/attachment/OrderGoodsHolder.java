/*
 * Renders a goods card: a title, a ListView of shop groups each followed by their goods, and an
 * optional footer action. bindContent pushes the attachment's group list into an adapter that
 * flattens groups and goods into one list with two row kinds, a shop header and a goods row. The
 * adapter keeps small holder objects in each row's tag and reuses them. It decides dividers and
 * spacing from each row's neighbours. initContentViews must run before bindContent, because it
 * creates the adapter that bindContent fills.
 */
package app.chat.attachment;

import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.template.GoodsAttachment;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import util2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsHolder extends MessageViewHolder {

    private TextView titleView;
    private ListView listView;
    private GoodsAdapter adapter;
    private View actionView;
    private TextView actionLabelView;

    @Override
    protected void bindContent() {
        GoodsAttachment attachment = (GoodsAttachment) message.getAttachment();
        titleView.setText(attachment.getLabel());
        // setItems replaces the old rows, so a recycled holder shows only this message's goods.
        adapter.setItems(attachment.getOrderList());
        // Assigning the adapter again makes the ListView rebuild its rows from the new items.
        listView.setAdapter(adapter);
        // The footer shows only when there is an action and at least three groups. The count is of
        // groups, not goods, so two shops with ten goods each still hide the footer.
        if (attachment.getAction() != null && attachment.getOrderList().size() >= 3) {
            actionView.setVisibility(View.VISIBLE);
            actionLabelView.setText(attachment.getAction().getLabel());
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.holder_msg_attachment_goods;
    }

    @Override
    protected void initContentViews() {
        titleView = (TextView) findViewById(R.id.inner_label);
        listView = (ListView) findViewById(R.id.inner_list);
        actionView = findViewById(R.id.inner_action);
        actionLabelView = (TextView) findViewById(R.id.inner_action_label);
        adapter = new GoodsAdapter();
    }

    /**
     * Holds a flat list that mixes GoodsGroup and GoodsItem objects, and a row's type comes from
     * the class of its entry. For group A with goods a1 and a2 and group B with b1, the list is A,
     * a1, a2, B, b1.
     */
    private static class GoodsAdapter extends BaseAdapter {

        private List<Object> items = new ArrayList<>();

        /**
         * Appends each group immediately followed by its goods, which gives the header-then-items
         * order. It does not clear the list, so calling it twice would repeat every row.
         */
        public void addItems(List<GoodsAttachment.GoodsGroup> groupList) {
            for (int i = 0; i < groupList.size(); i++) {
                GoodsAttachment.GoodsGroup group = groupList.get(i);
                items.add(group);
                for (GoodsAttachment.GoodsGroup.GoodsItem subItem: group.getGoodsList()) {
                    items.add(subItem);
                }
            }
        }

        public void setItems(List<GoodsAttachment.GoodsGroup> groupList) {
            items.clear();
            addItems(groupList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The count must cover both values, 0 and 1, that getItemViewType returns. ListView keeps
         * a separate recycle pool per type, so each convertView arrives with the holder class that
         * matches its type in the tag.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof GoodsAttachment.GoodsGroup ? 0 : 1;
        }

        /**
         * Only goods rows are enabled; shop headers are not treated as clickable or selectable by
         * the ListView.
         */
        @Override
        public boolean isEnabled(int position) {
            return items.get(position) instanceof GoodsAttachment.GoodsGroup.GoodsItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 0 is a shop header and type 1 is a goods row. Each branch inflates a view and
            // creates its holder only when no convertView is given, then rebinds the data every
            // time.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                ShopHeaderHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_msg_order_shop, null);
                    holder = new ShopHeaderHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ShopHeaderHolder) convertView.getTag();
                }
                // The header at position 0 is flagged as first, so it drops its top padding and
                // its divider.
                holder.bind((GoodsAttachment.GoodsGroup) items.get(position), position == 0);
            } else if (itemViewType == 1) {
                GoodsItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_msg_order_goods, null);
                    holder = new GoodsItemHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GoodsItemHolder) convertView.getTag();
                }
                // True when the next row starts another shop. In A, a1, a2, B, b1, row a2 gets
                // true while a1 and b1 get false. b1 is the last row, and the position < size - 1
                // test stops the lookup from going past the end.
                boolean hasNextGroup = position < items.size() -1 && items.get(position + 1) instanceof GoodsAttachment.GoodsGroup;
                holder.bind((GoodsAttachment.GoodsGroup.GoodsItem) items.get(position), position == items.size() - 1, hasNextGroup);
            }
            return convertView;
        }

        /**
         * Caches the views of one shop header row. For any header but the first, bind adds 10dp of
         * top padding and shows the divider that separates it from the previous shop.
         */
        private static class ShopHeaderHolder {

            private View container;
            private View divider;
            private TextView nameView;
            private TextView statusView;

            public ShopHeaderHolder(View parentView) {
                container = parentView.findViewById(R.id.inner_container);
                divider = parentView.findViewById(R.id.inner_shop_divider);
                nameView = (TextView) parentView.findViewById(R.id.inner_shop_name);
                statusView = (TextView) parentView.findViewById(R.id.inner_shop_status);
            }

            public void bind(GoodsAttachment.GoodsGroup data, boolean isFirst) {
                nameView.setText(data.getS_name());
                statusView.setText(data.getS_status());
                int topPadding = isFirst ? 0 : ScreenUtil.dpToPx(10);
                container.setPadding(0, topPadding, 0, 0);
                divider.setVisibility(isFirst ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Caches the views of one goods row; bind fills the image, name, stock, price, count and
         * status from the item.
         */
        private static class GoodsItemHolder {

            private ImageView image;
            private TextView nameView;
            private TextView stockView;
            private TextView priceView;
            private TextView countView;
            private TextView statusView;
            private View divider;

            public GoodsItemHolder(View parentView) {
                image = (ImageView) parentView.findViewById(R.id.inner_img);
                nameView = (TextView) parentView.findViewById(R.id.inner_goods_name);
                stockView = (TextView) parentView.findViewById(R.id.inner_stock);
                priceView = (TextView) parentView.findViewById(R.id.inner_price);
                countView = (TextView) parentView.findViewById(R.id.inner_count);
                statusView = (TextView) parentView.findViewById(R.id.inner_goods_status);
                divider = parentView.findViewById(R.id.inner_goods_divider);
            }

            public void bind(GoodsAttachment.GoodsGroup.GoodsItem item, boolean isLast, boolean hasNextGroup) {
                ImageLoader.loadWithPlaceholder(item.getP_img(), image);
                nameView.setText(item.getP_name());
                stockView.setText(item.getP_stock());
                priceView.setText(item.getP_price());
                countView.setText(item.getP_count());
                statusView.setText(item.getP_status());
                // The very last row has no divider. A divider before a new shop gets no side
                // padding, while one between goods of the same shop is padded 10dp on both sides.
                divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
                int paddingHorizontal = hasNextGroup ? 0 : ScreenUtil.dpToPx(10);
                divider.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            }
        }
    }
}

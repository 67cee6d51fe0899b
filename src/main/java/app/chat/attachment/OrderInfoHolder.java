/*
 * Renders an order-detail card. The title, status, user name and address are always filled. A
 * block with the order number and a list of date lines shows only when the order number is
 * non-empty. initContentViews caches the views once, and bindContent fills them for each message.
 */
package app.chat.attachment;

import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.template.OrderDetailCard;
import com.qiyukf.desk.R;
import app.color.ColorResolver;
import util2.ScreenUtil;

public class OrderInfoHolder extends MessageViewHolder {

    private TextView titleView;
    private TextView statusView;
    private TextView userNameView;
    private TextView addressView;
    private View orderNoGroup;
    private TextView orderNoView;
    private LinearLayout datesContainer;

    @Override
    protected void bindContent() {
        OrderDetailCard attachment = (OrderDetailCard) message.getAttachment();
        titleView.setText(attachment.getLabel());
        statusView.setText(attachment.getStatus());
        userNameView.setText(attachment.getUser_name());
        addressView.setText(attachment.getAddress());
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the whole
        // order-number group.
        if (!TextUtils.isEmpty(attachment.getOrderNo())) {
            orderNoGroup.setVisibility(View.VISIBLE);
            orderNoView.setText(attachment.getOrderNo());
            // The date rows are cleared and rebuilt only on this branch. Each string in the date
            // list becomes one 14sp row in the secondary color with a 2dp gap above it.
            datesContainer.removeAllViews();
            for (String item: attachment.getDateList()) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.holder_msg_attacment_text, datesContainer, false);
                textView.setTextSize(14);
                textView.setTextColor(ColorResolver.resolveColor(context, R.color.base_content_secondary));
                textView.setText(item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.topMargin = ScreenUtil.dpToPx(2);
                datesContainer.addView(textView, layoutParams);
            }
        } else {
            orderNoGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.holder_msg_attachment_order_info;
    }

    @Override
    protected void initContentViews() {
        titleView = (TextView) findViewById(R.id.inner_title);
        statusView = (TextView) findViewById(R.id.inner_status);
        userNameView = (TextView) findViewById(R.id.inner_user_name);
        addressView = (TextView) findViewById(R.id.inner_address);
        orderNoGroup = findViewById(R.id.inner_order_no_group);
        orderNoView = (TextView) findViewById(R.id.inner_order_no);
        datesContainer = (LinearLayout) findViewById(R.id.inner_dates);
    }
}

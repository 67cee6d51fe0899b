/*
 * Renders an order-status card as a title plus a vertical list: a heading row in the secondary
 * text color, then one row per action. The base holder inflates the layout named by
 * getContentLayoutId, and initContentViews caches the two views that bindContent fills for each
 * message.
 */
package app.chat.attachment;

import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.template.OrderStatusCard;
import com.qiyukf.desk.R;
import app.color.ColorResolver;
import util2.ScreenUtil;

public class ActionListHolder extends MessageViewHolder {

    private TextView titleView;
    private LinearLayout actionsContainer;

    @Override
    protected void bindContent() {
        OrderStatusCard attachment = (OrderStatusCard) message.getAttachment();
        titleView.setText(attachment.getLabel());
        // Recycled holders keep the rows of the previous message, so without this clear the new
        // rows would pile up on every bind.
        actionsContainer.removeAllViews();
        TextView titleText = (TextView) LayoutInflater.from(context).inflate(R.layout.holder_msg_attacment_text, actionsContainer, false);
        titleText.setTextSize(14);
        titleText.setTextColor(ColorResolver.resolveColor(context, R.color.base_content_secondary));
        titleText.setText(attachment.getTitle());
        actionsContainer.addView(titleText);
        for (OrderStatusCard.OrderStatusAction item: attachment.getActionList()) {
            // Inflating with the container as parent but not attaching it gives the row
            // LinearLayout.LayoutParams. The margin step below casts those params and gives each
            // action row a 10dp gap above it.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.holder_msg_attachment_action, actionsContainer, false);
            textView.setText(item.getValid_operation());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dpToPx(10);
            actionsContainer.addView(textView, layoutParams);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.holder_msg_attachment_action_list;
    }

    @Override
    protected void initContentViews() {
        titleView = (TextView) findViewById(R.id.inner_actions_title);
        actionsContainer = (LinearLayout) findViewById(R.id.inner_actions);
    }
}

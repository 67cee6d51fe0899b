/*
 * Renders a refund-detail card: a title, a state name with an icon, and a list of extra text
 * lines. bindContent reads the state object for both its name and its type, and rebuilds the extra
 * rows on every bind.
 */
package app.chat.attachment;

import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.template.RefundDetailCard;
import com.qiyukf.desk.R;
import app.color.ColorResolver;
import util2.ScreenUtil;

public class StateHolder extends MessageViewHolder {

    private TextView titleView;
    private ImageView stateIcon;
    private TextView stateNameView;
    private LinearLayout extrasContainer;

    @Override
    protected void bindContent() {
        RefundDetailCard attachment = (RefundDetailCard) message.getAttachment();
        titleView.setText(attachment.getLabel());
        stateNameView.setText(attachment.getState().getName());
        // The icon's selected flag is set only when the state type equals "success".
        // TextUtils.equals returns false for a null type instead of throwing, so any other type,
        // or a missing one, leaves the icon unselected.
        stateIcon.setSelected(TextUtils.equals(attachment.getState().getType(), "success"));
        // Clearing the container stops extras from a recycled message from staying next to the new
        // ones.
        extrasContainer.removeAllViews();
        // Each extra string becomes a 14sp row in the secondary color with 10dp above it.
        for (String item: attachment.getExtraList()) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.holder_msg_attacment_text, extrasContainer, false);
            textView.setTextSize(14);
            textView.setTextColor(ColorResolver.resolveColor(context, R.color.base_content_secondary));
            textView.setText(item);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dpToPx(10);
            extrasContainer.addView(textView, layoutParams);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.holder_msg_attachment_state;
    }

    @Override
    protected void initContentViews() {
        titleView = (TextView) findViewById(R.id.inner_state_title);
        stateIcon = (ImageView) findViewById(R.id.inner_state_icon);
        stateNameView = (TextView) findViewById(R.id.inner_state_name);
        extrasContainer = (LinearLayout) findViewById(R.id.inner_extras);
    }
}

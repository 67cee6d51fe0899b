/*
 * Shows an inquiry form attachment as its title plus one "question: value" row per field, added to
 * `fieldContainer`. Each bind clears the old rows and refills them.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.InquiryFormAttachment;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InquiryFormViewHolder extends MessageViewHolder {

    private LinearLayout rootLayout;
    private TextView titleView;
    private LinearLayout fieldContainer;

    @Override
    protected void bindContent() {
        InquiryFormAttachment attachment = (InquiryFormAttachment) message.getAttachment();
        titleView.setText(attachment.getTitle());
        List<InquiryFormAttachment.FormFieldInfos> list = attachment.getInfos();
        // The rows of an earlier message are cleared first; a null or empty list adds none.
        fieldContainer.removeAllViews();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                addFieldView(list.get(i));
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.yx_chat_item_inquiry_form;
    }

    @Override
    protected void initContentViews() {
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        titleView = (TextView) findViewById(R.id.form_title);
        fieldContainer = (LinearLayout) findViewById(R.id.fieldContainer);
    }

    /**
     * Builds one row for a field. An empty value is shown as "--". Time fields hold epoch
     * milliseconds, formatted as "yyyy-MM-dd HH:mm" in the default time zone. Required fields get
     * the "(必填)" marker before the colon.
     */
    private void addFieldView(InquiryFormAttachment.FormFieldInfos info) {
        String value = info.getValue();
        // 时间字段为 0 或无法解析时显示 --
        String displayValue = "--";
        if (TextUtils.isEmpty(value)) {
            value = "--";
        }
        View fieldView = LayoutInflater.from(context).inflate(R.layout.qiyu_chat_item_form_field_layout, null);
        TextView directionView = (TextView) fieldView.findViewById(R.id.direction_text);
        if (info.isTimeType()) {
            try {
                // Example: value "0" skips formatting, and "abc" makes `Long.valueOf` throw a
                // `NumberFormatException`, which is caught. Either way `displayValue` stays "--".
                // Only a parsable number other than "0" replaces it.
                if (!value.equals("0")) {
                    Date date = new Date(Long.valueOf(value));
                    value = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                    displayValue = value;
                }
            } catch (Exception ignore) {
            }
        } else {
            displayValue = value;
        }
        if (info.isRequired()) {
            directionView.setText(info.getQuestion() + "(必填)：" + displayValue);
        } else {
            directionView.setText(info.getQuestion() + "：" + displayValue);
        }

        fieldContainer.addView(fieldView);
    }
}

/*
 * Shows a leave-message form notification as a fixed title followed by rows in `fieldContainer`.
 * It builds them in two passes over the same field list. The first pass adds one text row per
 * non-attachment field. Then comes a leave-message row, which is always marked required. The
 * second pass adds one block per attachment field: either a "--" row or a list of underlined links
 * that open the attachment preview at the tapped entry. Time fields are shown as formatted dates.
 */
package app.chat.holder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.FormFieldNotification;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qiyukf.common.util.JsonUtils;

public class FormMessageViewHolder extends MessageViewHolder {

    private LinearLayout rootLayout;
    private TextView titleView;
    private LinearLayout fieldContainer;

    /**
     * Attachment fields always appear after the leave-message row, whatever their position in the
     * list, because the first pass skips them.
     */
    @Override
    protected void bindContent() {
        FormFieldNotification attachment = (FormFieldNotification) message.getAttachment();
        titleView.setText("填写留言");
        List<FormFieldNotification.FormFieldInfo> list = attachment.getInfos();
        // When the list is null or empty, nothing is cleared or added, not even the leave-message
        // row.
        if (list != null && list.size() != 0) {
            fieldContainer.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                addFormField(list.get(i));
            }
            View view = LayoutInflater.from(context).inflate(R.layout.qiyu_chat_item_form_field_layout, null);
            TextView directionView = view.findViewById(R.id.direction_text);
            directionView.setText("留言(必填)：" + attachment.getLeaveMessage());
            fieldContainer.addView(view);

            for (int i = 0; i < list.size(); i++) {
                FormFieldNotification.FormFieldInfo info = list.get(i);
                if (info.isAttachment()) {
                    // The field value is expected to be a JSON array of objects with name and url
                    // keys. A value that does not parse, or an empty array, produces a single
                    // question row ending in "--".
                    JSONArray array = JsonUtils.parseArray(info.getValue());
                    if (array == null || array.length() == 0) {
                        View otherView = LayoutInflater.from(context).inflate(R.layout.qiyu_chat_item_form_field_layout, null);
                        TextView otherText = (TextView) otherView.findViewById(R.id.direction_text);
                        otherText.setText(info.getQuestion() + "：--");
                        fieldContainer.addView(otherView);
                    } else {
                        View viewAttach = LayoutInflater.from(context).inflate(R.layout.qiyu_chat_item_worksheet_form_attach_field_layout, null);
                        TextView questionView = (TextView) viewAttach.findViewById(R.id.field_question);
                        LinearLayout attachLayout = (LinearLayout) viewAttach.findViewById(R.id.attachLayout);
                        // Only this branch adds the required marker; the "--" row above shows the
                        // bare question.
                        if (info.isRequired()) {
                            questionView.setText(info.getQuestion() + "(必填)：");
                        } else {
                            questionView.setText(info.getQuestion() + "：");
                        }
                        // All beans are built before any row, so every click listener can pass the
                        // complete list to the preview.
                        List<AttachFieldBean> attachFieldList = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            AttachFieldBean attachFieldBean = new AttachFieldBean();
                            JSONObject object = JsonUtils.getObjectAt(array, j);
                            attachFieldBean.setName(JsonUtils.getString(object, "name"));
                            attachFieldBean.setUrl(JsonUtils.getString(object, "url"));
                            attachFieldList.add(attachFieldBean);
                        }
                        for (int j = 0; j < attachFieldList.size(); j++) {
                            String fileName = attachFieldList.get(j).getName();
                            View attachView = LayoutInflater.from(context).inflate(R.layout.qiyu_chat_item_worksheet_attach_field_layout, null);
                            TextView nameView = (TextView) attachView.findViewById(R.id.attach_name);
                            TextView viewTxt = (TextView) attachView.findViewById(R.id.attach_view_txt);
                            // `setFlags` replaces all of the paint's flags with underline alone,
                            // rather than adding underline to the existing ones.
                            viewTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            nameView.setText(fileName);
                            // The index is copied into a final local, so each link opens the
                            // preview at its own attachment. Each click passes a fresh copy of the
                            // list.
                            final int index = j;
                            viewTxt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WorkSheetImagePreviewActivity.start(context, new ArrayList<>(attachFieldList), index);
                                }
                            });
                            attachLayout.addView(attachView);
                        }
                        fieldContainer.addView(viewAttach);
                    }
                }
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
     * Attachment fields return at once; they are rendered in the second pass of `bindContent`.
     */
    private void addFormField(FormFieldNotification.FormFieldInfo info) {
        if (info.isAttachment()) {
            return;
        }
        String value = info.getValue();
        // 时间字段为 0 或无法解析时显示 --
        String displayValue = "--";
        // Example: an empty value becomes "--". For a non-time field that is what is displayed.
        // For a time field, `Long.valueOf("--")` throws, the exception is caught, and
        // `displayValue` stays "--".
        if (TextUtils.isEmpty(value)) {
            value = "--";
        }
        View fieldView = LayoutInflater.from(context).inflate(R.layout.qiyu_chat_item_form_field_layout, null);
        TextView directionView = (TextView) fieldView.findViewById(R.id.direction_text);
        // A time value is read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm" in the
        // device's default time zone. A value of "0" skips formatting, so it shows "--".
        if (info.isTimeType()) {
            try {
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

/*
 * Renders a vertical list of key/value rows for customer custom fields and foreign-system fields,
 * each inflated from one row layout. `setFieldDatas` clears the list and builds one row per field:
 * attachment fields (type 7) hold a JSON array that becomes clickable image-name entries opening a
 * preview. Other fields show a formatted value that can be copied with a long press.
 * `setForeignDatas` adds rows after whatever is already present, skipping hidden, unlabeled and
 * certain reserved keys.
 */
package com.qiyukf.desk.ui.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomForeignResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.util2.ViewUtils;

import util2.TimeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CrmCustomFieldsView extends LinearLayout {

    private final Context context;

    public CrmCustomFieldsView(Context context) {
        this(context, null);
    }

    public CrmCustomFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOrientation(VERTICAL);
    }


    /**
     * Blank values become "--". Type 3 is read as a long and shown through
     * `TimeUtil.formatShortTime`. Type 6 is parsed as a JSON object and its `path` is shown ("--"
     * if missing). If parsing fails, the raw text is kept, so a value "abc" with type 3 is shown
     * as "abc".
     */
    private String getDisplayValue(CrmCustomfieldsResponse.CustomField field) {
        if (field == null) {
            return "--";
        }
        String textValue = field.getValue();
        if (TextUtils.isEmpty(textValue)) {
            return "--";
        }
        if (field.getType() == 3) {
            try {
                long timeValue = Long.parseLong(textValue);
                textValue = TimeUtil.formatShortTime(timeValue);
            } catch (NumberFormatException ignored) {
            }
        } else if (field.getType() == 6) {
            try {
                JSONObject json = new JSONObject(textValue);
                String imgPath = json.optString("path", "");
                textValue = TextUtils.isEmpty(imgPath) ? "--" : imgPath;
            } catch (Exception ignored) {
            }
        }
        return textValue;
    }

    public void setFieldDatas(List<CrmCustomfieldsResponse.CustomField> fieldDatas) {
        // Nothing is cleared when the list is null, so earlier rows stay on screen.
        if (fieldDatas == null || context == null) {
            return;
        }
        // Each call rebuilds the whole list, so calling it again with new data does not duplicate
        // rows.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (CrmCustomfieldsResponse.CustomField field : fieldDatas) {
            if (field == null) {
                continue;
            }
            // An empty attachment value skips this branch and falls through to a plain row, which
            // then shows "--".
            if (field.getType() == 7 && !TextUtils.isEmpty(field.getValue())) {
                String value = field.getValue();
                try {
                    // The `TypeToken` subclass keeps the generic element type, so Gson builds
                    // `AttachFieldBean` objects rather than maps.
                    Type listType = new TypeToken<ArrayList<AttachFieldBean>>() {
                    }.getType();
                    ArrayList<AttachFieldBean> attachments = new Gson().fromJson(value, listType);
                    // A field whose JSON is an empty array, or the JSON `null`, adds no row at
                    // all.
                    if (attachments == null || attachments.isEmpty()) {
                        continue;
                    }
                    View itemView = inflater.inflate(R.layout.item_crm_customfileds_view, null);
                    TextView tvKey = itemView.findViewById(R.id.tv_key);
                    tvKey.setText(field.getName());
                    // The text value is hidden, and the list of attachment entries is placed in
                    // the same parent, so it takes the value's place in the row.
                    TextView tvCopyValue = itemView.findViewById(R.id.tv_copy_value);
                    tvCopyValue.setVisibility(GONE);
                    ViewGroup parent = (ViewGroup) tvCopyValue.getParent();
                    LinearLayout container = new LinearLayout(context);
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                    ));
                    for (int i = 0; i < attachments.size(); i++) {
                        View childView = inflater.inflate(R.layout.item_chat_receive_image, container, false);
                        TextView tvImageName = childView.findViewById(R.id.tv_image_name);
                        tvImageName.setText(attachments.get(i).getName());
                        // The index is captured per entry, so tapping the third name opens the
                        // preview at position 2 of the full attachment list.
                        final int position = i;
                        childView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WorkSheetImagePreviewActivity.start(context, attachments, position);
                            }
                        });
                        container.addView(childView);
                    }
                    parent.addView(container);
                    addView(itemView);
                } catch (Exception ignored) {
                }
                continue;
            }
            View itemView = inflater.inflate(R.layout.item_crm_customfileds_view, null);
            TextView tvKey = itemView.findViewById(R.id.tv_key);
            tvKey.setText(field.getName());
            TextView tvValue = itemView.findViewById(R.id.tv_copy_value);
            tvValue.setText(getDisplayValue(field));
            // The copy dialog recomputes the same display text shown in the row, for example the
            // formatted time rather than the raw millisecond string. Returning false leaves the
            // long click unconsumed.
            itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ViewUtils.showCopyDialog(getContext(), getDisplayValue(field));
                    return false;
                }
            });
            addView(itemView);
        }
    }

    public void setForeignDatas(List<CrmCustomForeignResponse> fieldDatas) {
        if (fieldDatas == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // Unlike `setFieldDatas`, this does not call `removeAllViews`, so its rows are added after
        // any custom-field rows already present.
        LayoutInflater inflater = LayoutInflater.from(context);
        for (CrmCustomForeignResponse field : fieldDatas) {
            if (field == null) {
                continue;
            }
            if (field.isHidden()) {
                continue;
            }
            if (TextUtils.isEmpty(field.getLabel())) {
                continue;
            }
            // These five keys are skipped, as are hidden fields and fields with an empty label.
            // Values are shown as-is, with no "--" fallback.
            if (!TextUtils.isEmpty(field.getKey()) && field.getKey().equals("real_name")) {
                continue;
            }
            if (!TextUtils.isEmpty(field.getKey()) && field.getKey().equals("mobile_phone")) {
                continue;
            }
            if (!TextUtils.isEmpty(field.getKey()) && field.getKey().equals("email")) {
                continue;
            }
            if (!TextUtils.isEmpty(field.getKey()) && field.getKey().equals("avatar")) {
                continue;
            }
            if (!TextUtils.isEmpty(field.getKey()) && field.getKey().equals("vip")) {
                continue;
            }
            View itemView = inflater.inflate(R.layout.item_crm_customfileds_view, null);
            TextView tvKey = itemView.findViewById(R.id.tv_key);
            tvKey.setText(field.getLabel());
            TextView tvValue = itemView.findViewById(R.id.tv_copy_value);
            tvValue.setText(field.getValue());
            itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ViewUtils.showCopyDialog(getContext(), field.getValue());
                    return false;
                }
            });
            addView(itemView);
        }
    }
}

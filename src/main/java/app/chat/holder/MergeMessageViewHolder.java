/*
 * Shows a merged-messages card. The title falls back to a string resource when empty. Below it are
 * the non-empty preview lines as small grey single-line rows, or a placeholder view when there are
 * none. A tap opens `MergeMessageDetailActivity` with the adapter listener's session. Inside that
 * activity, a tap only shows a toast.
 */
package app.chat.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.MergeMessageNotification;
import com.qiyukf.desk.ui.chat.activity.message.MergeMessageDetailActivity;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.model3.ChatSession;
import util2.ScreenUtil;
import util2.ToastUtil;

public class MergeMessageViewHolder extends MessageViewHolder {

    private TextView titleView;
    private LinearLayout previewContainer;
    private View emptyPreviewView;

    /**
     * Both directions use the same card bubble.
     */
    @Override
    protected int getLeftBackgroundResId() {
        return R.drawable.nim_chat_card_bottom_bubble;
    }

    @Override
    protected int getRightBackgroundResId() {
        return R.drawable.nim_chat_card_bottom_bubble;
    }

    @Override
    protected void bindContent() {
        MergeMessageNotification attachment = (MergeMessageNotification) message.getAttachment();
        titleView.setText(TextUtils.isEmpty(attachment.getTitle())
                ? context.getString(R.string.msg_type_merge_message)
                : attachment.getTitle());

        // The container is cleared first so that a reused holder does not keep the previous
        // message's lines.
        previewContainer.removeAllViews();
        List<String> previews = attachment.getPreview();
        // Null and empty entries are dropped. For example, previews ["a", "", null] leave only
        // "a", so a single row is shown.
        List<String> finalPreviews = new ArrayList<>();
        if (previews != null) {
            for (String preview : previews) {
                if (!TextUtils.isEmpty(preview)) {
                    finalPreviews.add(preview);
                }
            }
        }

        // Both views are set on every bind, in both directions, because the holder may earlier
        // have shown the opposite state.
        boolean hasPreview = !finalPreviews.isEmpty();
        previewContainer.setVisibility(hasPreview ? View.VISIBLE : View.GONE);
        emptyPreviewView.setVisibility(hasPreview ? View.GONE : View.VISIBLE);
        if (!hasPreview) {
            return;
        }

        // Each row is fixed at 18dp high and truncated at the end, so a long preview never wraps.
        for (String preview : finalPreviews) {
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(preview);
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            previewContainer.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(18f)
            ));
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.yx_chat_item_merge_message;
    }

    @Override
    protected void initContentViews() {
        titleView = (TextView) findViewById(R.id.merge_title);
        previewContainer = (LinearLayout) findViewById(R.id.merge_preview_container);
        emptyPreviewView = findViewById(R.id.merge_preview_empty);
    }

    @Override
    protected void onContentClick() {
        // This prevents opening a detail screen from inside one.
        if (context instanceof MergeMessageDetailActivity) {
            ToastUtil.showShortRes(R.string.merge_message_opened);
            return;
        }

        MergeMessageNotification attachment = (MergeMessageNotification) message.getAttachment();
        // Without an adapter listener, null is passed as the session to `launch`.
        ChatSession chatSession = getAdapter().getListener() == null
                ? null
                : getAdapter().getListener().getMenuHelper();
        MergeMessageDetailActivity.launch(context, chatSession, attachment);
    }
}

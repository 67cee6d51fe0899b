/*
 * Renders a list of suggested questions under a title, with one inflated text row per question.
 * The rows are rebuilt on each bind, inside the layout that getContentLayoutId names.
 */
package app.chat.attachment;

import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.template.MixReplyCard;
import com.qiyukf.desk.R;

public class QuestionListHolder extends MessageViewHolder {

    private TextView titleView;
    private LinearLayout questionsContainer;

    @Override
    protected void bindContent() {
        MixReplyCard attachment = (MixReplyCard) message.getAttachment();
        titleView.setText(attachment.getLabel());
        // Clearing first keeps a reused holder from showing the previous message's questions next
        // to the new ones.
        questionsContainer.removeAllViews();
        for (MixReplyCard.MixReplyQuestion item: attachment.getQuestions()) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.holder_msg_attachment_question, questionsContainer, false);
            textView.setText(item.getLabel());
            // The params from inflation are passed through unchanged, so the spacing comes from
            // the question row layout rather than from code.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            questionsContainer.addView(textView, layoutParams);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.holder_msg_attachment_questions;
    }

    @Override
    protected void initContentViews() {
        titleView = (TextView) findViewById(R.id.inner_questions_title);
        questionsContainer = (LinearLayout) findViewById(R.id.inner_questions);
    }
}

/*
 * Renders a question-and-answer message as a read-only option list. The title comes from the
 * answer label or from a lone entry's answer, the options are the entry questions, and the footer
 * is the operator hint. Title and footer are treated as HTML according to the attachment's flags.
 * Options are disabled and clicks do nothing. Below the list, an extra row shows the evaluation
 * content after a fixed prefix, but only for evaluation values 2 and 3.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.QaMessage;

import java.util.List;
import java.util.Locale;

public class EvaluationViewHolder extends OptionListViewHolder<QaMessage.QaEntry> {
    private View evaluationLayout;
    private TextView evaluationText;

    @Override
    protected int getBackgroundRes() {
        // Only outgoing messages change background. Evaluation 2 and 3 each pick their own
        // right-side selector; any other value, and every incoming message, uses the parent's
        // background.
        if (!isIncoming()) {
            QaMessage qaMessage = (QaMessage) this.message.getAttachment();
            if (qaMessage.getEvaluation() == 2) {
                return R.drawable.desk_ysf_message_right_bg_robot_useful_selector;
            }
            if (qaMessage.getEvaluation() == 3) {
                return R.drawable.desk_ysf_message_right_bg_robot_useless_selector;
            }
        }
        return super.getBackgroundRes();
    }

    @Override
    protected List<QaMessage.QaEntry> getOptions() {
        QaMessage qaMessage = (QaMessage) this.message.getAttachment();
        List<QaMessage.QaEntry> questionEntryList = qaMessage.getQuestionEntryList();
        // This is the same test as in getTitleText. With no answer label and exactly one entry
        // that has an answer, that answer becomes the title and the option list is null. Example:
        // empty label and one entry answering "Yes" gives title "Yes" and null options; with two
        // entries the title is null and both are listed.
        if (TextUtils.isEmpty(qaMessage.getAnswerLabel()) && questionEntryList != null && questionEntryList.size() == 1 && !TextUtils.isEmpty(questionEntryList.get(0).answer)) {
            return null;
        }
        return questionEntryList;
    }

    @Override
    protected String getFooterText() {
        return ((QaMessage) this.message.getAttachment()).getOperatorHint();
    }

    @Override
    protected String getTitleText() {
        QaMessage qaMessage = (QaMessage) this.message.getAttachment();
        List<QaMessage.QaEntry> questionEntryList = qaMessage.getQuestionEntryList();
        if (TextUtils.isEmpty(qaMessage.getAnswerLabel()) && questionEntryList != null && questionEntryList.size() == 1 && !TextUtils.isEmpty(questionEntryList.get(0).answer)) {
            return questionEntryList.get(0).answer;
        }
        if (!TextUtils.isEmpty(qaMessage.getAnswerLabel())) {
            return qaMessage.getAnswerLabel();
        }
        return null;
    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    @Override
    protected boolean isFooterHtml() {
        return ((QaMessage) this.message.getAttachment()).isHintRichText();
    }

    @Override
    protected boolean isTitleHtml() {
        return ((QaMessage) this.message.getAttachment()).isAnswerRichText();
    }

    @Override
    protected void onOptionClick(QaMessage.QaEntry qaEntry) {
    }

    @Override
    protected void bindOption(TextView textView, QaMessage.QaEntry qaEntry) {
        textView.setText(qaEntry.question);
    }

    @Override
    protected void bindContent() {
        super.bindContent();
        QaMessage qaMessage = (QaMessage) this.message.getAttachment();
        // Any other evaluation, or empty content, sets the row GONE so a visible row from an
        // earlier bind is not kept.
        if ((qaMessage.getEvaluation() == 2 || qaMessage.getEvaluation() == 3) && !TextUtils.isEmpty(qaMessage.getEvaluationContent())) {
            this.evaluationLayout.setVisibility(View.VISIBLE);
            this.evaluationText.setText(String.format(Locale.getDefault(), "差评原因：%s", qaMessage.getEvaluationContent()));
            return;
        }
        this.evaluationLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        // The row is inflated without attaching and then added after super has set up its views,
        // so it sits at the end of containerLayout.
        this.evaluationLayout = LayoutInflater.from(this.context).inflate(R.layout.msg_item_evaluation, this.containerLayout, false);
        this.evaluationText = (TextView) this.evaluationLayout.findViewById(R.id.evaluation_evaluation_text);
        this.containerLayout.addView(this.evaluationLayout);
    }
}

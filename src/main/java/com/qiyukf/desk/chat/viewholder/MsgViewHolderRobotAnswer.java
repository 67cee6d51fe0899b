/*
 * Builds the text of a robot answer for the text row it extends. A single answer is shown on its
 * own. Otherwise an optional label is followed by one line per suggested question, each wrapped in
 * a clickable span. An operator hint is appended last when present, and each text part goes
 * through emoticon and tag replacement and then web-link replacement.
 */
package com.qiyukf.desk.chat.viewholder;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qiyukf.desk.chat.emoji.MoonUtil;
import com.qiyukf.desk.chat.helper.SpanUtil;
import com.qiyukf.desk.protocol.notification.RobotAnswerAttachment;
import com.qiyukf.desk.utils.string.StringUtil;

public class MsgViewHolderRobotAnswer extends MsgViewHolderText {

    @Override
    protected CharSequence getDisplayText() {
        // Expects a RobotAnswerAttachment, which the factory maps to this holder.
        RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String[] answerList = attachment.getAnswerList();
        // With exactly one answer, the label and questions are skipped.
        if (answerList != null && answerList.length == 1) {
            SpannableString hrefLink = MoonUtil.replaceEmoticonAndATags(context, answerList[0]);
            ssb.append(SpanUtil.replaceWebLinks(context, hrefLink));
        } else {
            if (!TextUtils.isEmpty(attachment.getAnswerLabel())) {
                SpannableString hrefLink = MoonUtil.replaceEmoticonAndATags(context, attachment.getAnswerLabel());
                ssb.append(SpanUtil.replaceWebLinks(context, hrefLink));
            }

            String[] qList = attachment.getQuestionList();
            // Questions are listed only when both arrays exist; answerList must be at least as
            // long as qList, since entry i of each is read together.
            if (qList != null && answerList != null) {
                for (int i = 0; i < qList.length; i++) {
                    ssb.append("\r\n");
                    // Offsets are taken before the append, so the span covers just the question.
                    // Example: with 10 characters after the line break, a question of length 3
                    // gives a span from 10 to 13.
                    int start = ssb.length();
                    int end = start + qList[i].length();
                    ssb.append(qList[i]);
                    ssb.setSpan(new AnswerClickableSpan(qList[i], answerList[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (!TextUtils.isEmpty(attachment.getOperatorHint())) {
            // The line break is added only after earlier text, so a hint on its own starts with no
            // blank line.
            if (ssb.length() > 0) {
                ssb.append("\r\n");
            }
            // HTML tags are replaced before emoticon and tag matching.
            String convert = StringUtil.replaceHtmlTags(attachment.getOperatorHint());
            SpannableString hrefLink = MoonUtil.replaceEmoticonAndATags(context, convert);
            ssb.append(SpanUtil.replaceWebLinks(context, hrefLink));
        }
        return ssb;
    }

    /**
     * 答案部分的超链接样式设置
     */
    private class AnswerClickableSpan extends ClickableSpan {
        private String question;
        private String answer;

        private AnswerClickableSpan(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the link colour; skipping the ClickableSpan default also leaves out its
            // underline.
            ds.setColor(ds.linkColor);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}

/*
 * Holds a robot answer for service command 60. The JSON string in "answer_list" is expanded after
 * parsing into QaEntry rows. With grouped data, the first row holds the group names joined
 * together and the later rows hold the first group's questions. Otherwise each row holds one
 * question, its answer and its flag. getCopyText builds plain copy text from those rows, the
 * answer label and the operator hint. It uses the bit flags checked by isAnswerRichText and
 * isHintRichText to decide when rich text is converted first.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.CopyTextProvider;
import app.emoji.EmojiTextUtil;
import com.qiyukf.common.util.JsonUtils;
import app.util2.ImageUrlUtil;

/**
 * 机器人回答
 */
@ServiceCommand(60)
public class QaMessage extends CommandAttachment implements CopyTextProvider {
    @FieldAlias("question_type")
    private int questionType;
    @FieldAlias("question")
    private String question;
    @FieldAlias("answer_list")
    private String qaList;
    @FieldAlias("answer_label")
    private String answerLabel;
    @FieldAlias("evaluation")
    private int evaluation;
    @FieldAlias("evaluation_content")
    private String evaluationContent;
    @FieldAlias("operator_hint_desc")
    private String operatorHint;
    @FieldAlias("answer_type")
    private int answerType;
    @FieldAlias("answer_flag")
    private int answer_flag;

    private List<QaEntry> questionEntryList;

    /**
     * Leaves questionEntryList null when answer_list is empty or unparseable, so every reader must
     * check for null. This override does not call the base hook.
     */
    @Override
    protected void afterParse(JSONObject json) {
        JSONArray array = null;
        if (!TextUtils.isEmpty(qaList)) {
            array = JsonUtils.parseArray(qaList);
        }
        if (array != null) {
            // The grouped format is detected by searching the raw text for "groupName" anywhere,
            // not by checking a key on each element.
            if (qaList.contains("groupName")) {
                // Only the first group's "questions" are expanded; the other groups add only their
                // names to the header row.
                JSONArray qlist = JsonUtils.getJsonArray(JsonUtils.getJsonObject(array, 0), "questions");
                questionEntryList = new ArrayList<>(qlist.length() + 1);
                QaEntry groupNamesEntry = new QaEntry();
                // For groups "A" and "B" the header row's question becomes "A | B". It has id 0
                // and no answer.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    sb.append(JsonUtils.getString(JsonUtils.getJsonObject(array, i), "groupName"));
                    if (i != array.length() - 1) {
                        sb.append(" | ");
                    }
                }
                groupNamesEntry.question = sb.toString();
                questionEntryList.add(groupNamesEntry);
                for (int i = 0; i < qlist.length(); i++) {
                    JSONObject questionJson = JsonUtils.getJsonObject(qlist, i);
                    QaEntry entry = new QaEntry();
                    entry.id = JsonUtils.getLong(questionJson, "id");
                    entry.question = JsonUtils.getString(questionJson, "question");
                    questionEntryList.add(entry);
                }
            } else {
                // In the flat format each row keeps its own answer and answer_flag, which
                // isAnswerRichText reads when there is exactly one row.
                questionEntryList = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json_ = JsonUtils.getJsonObject(array, i);
                    QaEntry entry = new QaEntry();
                    entry.id = JsonUtils.getLong(json_, "id");
                    entry.question = JsonUtils.getString(json_, "question");
                    entry.answer = JsonUtils.getString(json_, "answer");
                    entry.answer_flag = JsonUtils.getInt(json_, "answer_flag");
                    questionEntryList.add(entry);
                }
            }
        }
    }

    public String getAnswerLabel() {
        return answerLabel;
    }

    public int getAnswerType() {
        return answerType;
    }

    /**
     * When there is no label and exactly one row, the copy is just that row's answer. Otherwise it
     * is the label followed by each row's question on its own "\r\n" line, and in the grouped
     * format that includes the group name header. The operator hint is appended last, and emoji
     * codes are resolved in the final text.
     */
    @Override
    public String getCopyText(Context context) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(answerLabel) && questionEntryList != null && questionEntryList.size() == 1) {
            if (isAnswerRichText()) {
                sb.append(ImageUrlUtil.convertRichText(questionEntryList.get(0).answer));
            } else {
                sb.append(questionEntryList.get(0).answer);
            }
        } else {
            if (!TextUtils.isEmpty(answerLabel)) {
                if (isAnswerRichText()) {
                    sb.append(ImageUrlUtil.convertRichText(answerLabel));
                } else {
                    sb.append(answerLabel);
                }
            }
            if (questionEntryList != null) {
                for (QaEntry entry : questionEntryList) {
                    sb.append("\r\n").append(entry.question);
                }
            }
        }
        if (!TextUtils.isEmpty(operatorHint)) {
            // The separator is added only if some text comes before the hint, so a message with
            // only a hint has no leading line break.
            if (sb.length() > 0) {
                sb.append("\r\n");
            }
            if (isHintRichText()) {
                sb.append(ImageUrlUtil.convertRichText(operatorHint));
            } else {
                sb.append(operatorHint);
            }
        }
        return EmojiTextUtil.parseEmoji(context, sb.toString()).toString();
    }

    public int getEvaluation() {return evaluation;}

    public String getEvaluationContent() {return evaluationContent;}

    public String getOperatorHint() {
        return operatorHint;
    }

    public String getQaList() {return qaList;}

    public String getQuestion() {
        return question;
    }

    public List<QaEntry> getQuestionEntryList() {
        return questionEntryList;
    }

    public int getQuestionType() {
        return questionType;
    }

    /**
     * Bit 0 marks rich text. The single-row case checks the row's own flag, and every other case
     * checks the message's answer_flag. For example, a flag of 3 sets both this bit and the hint
     * bit.
     */
    public boolean isAnswerRichText() {
        if (TextUtils.isEmpty(answerLabel) && questionEntryList != null && questionEntryList.size() == 1) {
            return (questionEntryList.get(0).answer_flag & 1) == 1;
        }
        return (answer_flag & 1) == 1;
    }

    /**
     * Bit 1 of the message-level answer_flag marks the operator hint as rich text. It is not used
     * for single-row answers.
     */
    public boolean isHintRichText() {
        return (answer_flag & 2) == 2;
    }

    /**
     * A row built by afterParse. Its fields stay at their defaults when the source JSON lacks the
     * key.
     */
    public static class QaEntry implements Serializable {

        public long id;
        public String question;
        public String answer;
        public int answer_flag;
    }
}

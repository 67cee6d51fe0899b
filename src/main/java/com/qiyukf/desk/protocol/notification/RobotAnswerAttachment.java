/*
 * Command 60 notification holding a robot reply: a label, a hint, and a JSON array of question and
 * answer pairs kept as raw text. The pair array is parsed on first demand into two parallel
 * arrays. getDisplayText builds the shown text from them: a single answer is shown by itself,
 * otherwise the label followed by each candidate question, with the hint appended last.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.ANSWER;
import static com.qiyukf.desk.protocol.constant.NimTags.ANSWER_LABEL;
import static com.qiyukf.desk.protocol.constant.NimTags.ANSWER_LIST;
import static com.qiyukf.desk.protocol.constant.NimTags.ANSWER_TYPE;
import static com.qiyukf.desk.protocol.constant.NimTags.OPERATOR_HINT_DESC;
import static com.qiyukf.desk.protocol.constant.NimTags.QUESTION;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.desk.chat.emoji.MoonUtil;
import com.qiyukf.desk.nimlib.util.JSONHelper;
import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;
import com.qiyukf.desk.utils.string.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@CmdId(60)
public class RobotAnswerAttachment extends YsfAttachmentBase {
	
	@AttachTag(QUESTION)
	private String question;

	@AttachTag(ANSWER_TYPE)
	private int answerType;

	@AttachTag(ANSWER_LABEL)
	private String answerLabel;

	/**
	 * Raw JSON array text; each element is an object with question and answer keys.
	 */
	@AttachTag(ANSWER_LIST)
	private String qaList;

	@AttachTag(OPERATOR_HINT_DESC)
	private String operatorHint;

	/**
	 * Filled together with answerList by parseQaList. Both stay null while qaList is empty or
	 * unparsable, so each getter call then tries parsing again.
	 */
	private String[] questionList;

	private String[] answerList;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public String getAnswerLabel() {
		return answerLabel;
	}

	public void setAnswerLabel(String answerLabel) {
		this.answerLabel = answerLabel;
	}

	public String getQaList() {
		return qaList;
	}

	public void setQaList(String qaList) {
		this.qaList = qaList;
	}

	public String getOperatorHint() {
		return operatorHint;
	}

	public void setOperatorHint(String operatorHint) {
		this.operatorHint = operatorHint;
	}

	public String[] getQuestionList() {
		if (questionList == null && !TextUtils.isEmpty(qaList)) {
			parseQaList();
		}
		return questionList;
	}

	public String[] getAnswerList() {
		if (answerList == null && !TextUtils.isEmpty(qaList)) {
			parseQaList();
		}
		return answerList;
	}

	/**
	 * Example: two pairs with label L and hint H give L, CRLF, Q1, CRLF, Q2, CRLF, H. One pair
	 * gives its answer, CRLF, H. The result then passes through MoonUtil.replaceATags.
	 */
	public String getDisplayText(Context context) {
		StringBuilder content = new StringBuilder();
		String[] answers = getAnswerList();
		if (answers != null && answers.length == 1) {
			content.append(answers[0]);
		} else {
			if (!TextUtils.isEmpty(answerLabel)) {
				content.append(answerLabel);
			}
			String[] questions = getQuestionList();
			if (questions != null) {
				for (String q : questions) {
					content.append("\r\n").append(q);
				}
			}
		}
		if (!TextUtils.isEmpty(operatorHint)) {
			if (content.length() > 0) {
				content.append("\r\n");
			}
			content.append(operatorHint);
		}
		return MoonUtil.replaceATags(context, content.toString()).toString();
	}

	/**
	 * Both arrays are sized to the JSON array length. Answers pass through
	 * StringUtil.replaceHtmlTags, while questions are kept as given.
	 */
	private void parseQaList() {
		JSONArray array = JSONHelper.parseArray(qaList);
		if (array != null) {
			questionList = new String[array.length()];
			answerList = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = JSONHelper.getJSONObject(array, i);
				questionList[i] = JSONHelper.getString(json, QUESTION);
				answerList[i] = StringUtil.replaceHtmlTags(JSONHelper.getString(json, ANSWER));
			}
		}
	}
}

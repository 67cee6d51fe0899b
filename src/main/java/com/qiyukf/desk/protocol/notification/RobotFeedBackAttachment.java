/*
 * Command 61 notification with three string fields: the original question, the matched question
 * and the answer. Each is read from and written to the key of its constant. A field whose key is
 * missing stays null and is left out of toJson.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.ANSWER;
import static com.qiyukf.desk.protocol.constant.NimTags.MATCHED_QUESTION;
import static com.qiyukf.desk.protocol.constant.NimTags.ORIGINAL_QUESTION;

import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

@CmdId(61)
public class RobotFeedBackAttachment extends YsfAttachmentBase {
	
	@AttachTag(ORIGINAL_QUESTION)
	private String originalQuestion;

	@AttachTag(MATCHED_QUESTION)
	private String matchedQuestion;

	@AttachTag(ANSWER)
	private String answer;

	public String getOriginalQuestion() {
		return originalQuestion;
	}

	public void setOriginalQuestion(String originalQuestion) {
		this.originalQuestion = originalQuestion;
	}

	public String getMatchedQuestion() {
		return matchedQuestion;
	}

	public void setMatchedQuestion(String matchedQuestion) {
		this.matchedQuestion = matchedQuestion;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}

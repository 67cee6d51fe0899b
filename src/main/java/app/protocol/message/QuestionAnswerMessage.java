/*
 * Holds three strings under ServiceCommand 61: an answer, a matched question and an original
 * question. Each FieldAlias is in snake case where the Java name is camel case, e.g.
 * matchedQuestion is tagged "matched_question". Getters and setters store and return values as
 * given, and all three default to null.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(61)
public class QuestionAnswerMessage extends CommandAttachment {
  @FieldAlias("answer")
  private String answer;

  @FieldAlias("matched_question")
  private String matchedQuestion;

  @FieldAlias("original_question")
  private String originalQuestion;

  public String getAnswer() {
    return answer;
  }

  public String getMatchedQuestion() {
    return matchedQuestion;
  }

  public String getOriginalQuestion() {
    return originalQuestion;
  }

  public void setAnswer( String answer ) {
    this.answer = answer;
  }

  public void setMatchedQuestion( String matchedQuestion ) {
    this.matchedQuestion = matchedQuestion;
  }

  public void setOriginalQuestion( String originalQuestion ) {
    this.originalQuestion = originalQuestion;
  }
}

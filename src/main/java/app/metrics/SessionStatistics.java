/*
 * Holds online-session service metrics as a JSON bean whose @JsonField keys match the field names.
 * Counts are int, times are long and ratios are float. Every field has a getter, and every field
 * but visit also has a setter, so visit can only be filled by code that writes the annotated field
 * directly. A new instance holds zero in every field until something sets it.
 */
package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;

public class SessionStatistics implements JsonBean {

	/**
	 * A float, so the ratio is kept at single precision; the setter enforces no range.
	 */
	@JsonField("answerRatio")
	private float   answerRatio;//应答率
	@JsonField("messages")
	private int     messages;//消息数
	@JsonField("sessions")
	private int     sessions;//坐席排队进线数
	@JsonField("assignedRatio")
	private float   assignedRatio;//被分配坐席占比
	/**
	 * The averages and the maximum queue time share the long type, but the class records no unit,
	 * so producers and readers must agree on one.
	 */
	@JsonField("avgRespTime")
	private long    avgRespTime;//座席平均响应时长
	@JsonField("avgTime")
	private long    avgTime;//会话平均时长
	@JsonField("avgSucQueueTime")
	private long    avgSucQueueTime;//平均分配坐席排队时长
	/**
	 * Kept apart from sessions and queueCount with no derivation between them, so the three counts
	 * are only as consistent as the values written in.
	 */
	@JsonField("unAssignedSessions")
	private int     unAssignedSessions;//排队未被分配数
	@JsonField("satisfactionRatio")
	private float   satisfactionRatio;//满意评价占比
	@JsonField("evaRatio")
	private float   evaRatio;//会话参与率
	@JsonField("avgFirstRespTime")
	private long    avgFirstRespTime;//平均初次响应时间
	@JsonField("redirectSessionsCount")
	private int     redirectSessionsCount;//转接会话量
	@JsonField("specialAnswerRatio")
	private float   specialAnswerRatio;//指定应答率
	@JsonField("maxQueueTime")
	private long    maxQueueTime;//最大排队时长
	@JsonField("avgFailureQueueTime")
	private long    avgFailureQueueTime;//平均放弃排队时长
	@JsonField("oneOffRatio")
	private float   oneOffRatio;//一次性解决占比
	@JsonField("queueCount")
	private int     queueCount;//排队数
	/**
	 * The only field without a setter; getVisit reads whatever was written into the annotated
	 * field.
	 */
	@JsonField("visit")
	private int     visit;//访客量

	public float getAnswerRatio() {
		return answerRatio;
	}

	public float getAssignedRatio() {
		return assignedRatio;
	}

	public long getAvgFailureQueueTime() {
		return avgFailureQueueTime;
	}

	public long getAvgFirstRespTime() {
		return avgFirstRespTime;
	}

	public long getAvgRespTime() {
		return avgRespTime;
	}

	public long getAvgSucQueueTime() {
		return avgSucQueueTime;
	}

	public long getAvgTime() {
		return avgTime;
	}

	public float getEvaRatio() {
		return evaRatio;
	}

	public long getMaxQueueTime() {
		return maxQueueTime;
	}

	public int getMessages() {
		return messages;
	}

	public float getOneOffRatio() {
		return oneOffRatio;
	}

	public int getQueueCount() {
		return queueCount;
	}

	public int getRedirectSessionsCount() {
		return redirectSessionsCount;
	}

	public float getSatisfactionRatio() {
		return satisfactionRatio;
	}

	public int getSessions() {
		return sessions;
	}

	public float getSpecialAnswerRatio() {
		return specialAnswerRatio;
	}

	public int getUnAssignedSessions() {
		return unAssignedSessions;
	}

	/**
	 * Returns 0 on any instance filled only through the setters, since none of them writes this
	 * field.
	 */
	public int getVisit() {
		return visit;
	}

	public void setAnswerRatio(float answerRatio) {
		this.answerRatio = answerRatio;
	}

	public void setAssignedRatio(float assignedRatio) {
		this.assignedRatio = assignedRatio;
	}

	public void setAvgFailureQueueTime(long avgFailureQueueTime) {
		this.avgFailureQueueTime = avgFailureQueueTime;
	}

	public void setAvgFirstRespTime(long avgFirstRespTime) {
		this.avgFirstRespTime = avgFirstRespTime;
	}

	public void setAvgRespTime(long avgRespTime) {
		this.avgRespTime = avgRespTime;
	}

	public void setAvgSucQueueTime(long avgSucQueueTime) {
		this.avgSucQueueTime = avgSucQueueTime;
	}

	public void setAvgTime(long avgTime) {
		this.avgTime = avgTime;
	}

	public void setEvaRatio(float evaRatio) {
		this.evaRatio = evaRatio;
	}

	public void setMaxQueueTime(long maxQueueTime) {
		this.maxQueueTime = maxQueueTime;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

	public void setOneOffRatio(float oneOffRatio) {
		this.oneOffRatio = oneOffRatio;
	}

	public void setQueueCount(int queueCount) {
		this.queueCount = queueCount;
	}

	public void setRedirectSessionsCount(int redirectSessionsCount) {
		this.redirectSessionsCount = redirectSessionsCount;
	}

	public void setSatisfactionRatio(float satisfactionRatio) {
		this.satisfactionRatio = satisfactionRatio;
	}

	public void setSessions(int sessions) {
		this.sessions = sessions;
	}

	public void setSpecialAnswerRatio(float specialAnswerRatio) {
		this.specialAnswerRatio = specialAnswerRatio;
	}

	/**
	 * Like the other setters, stores the value unchecked, so negative counts pass through.
	 */
	public void setUnAssignedSessions(int unAssignedSessions) {
		this.unAssignedSessions = unAssignedSessions;
	}

}

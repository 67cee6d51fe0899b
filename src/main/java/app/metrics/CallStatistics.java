/*
 * Holds one snapshot of call-center call metrics as a JSON bean. Each field carries a @JsonField
 * key spelled exactly like the field. The class exposes only getters, so values can enter only
 * through code that writes the annotated fields directly. Counts, durations and most rates are
 * int, while the queue connected ratio, session ratio and seat use ratio are double and
 * satisfaction is float, so readers must use the getter of the matching type.
 */
package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;

public class CallStatistics implements JsonBean {

	@JsonField("queueConnectedRatio")
	private double  queueConnectedRatio;//排队接通率

	@JsonField("queueGiveupCount")
	private int queueGiveupCount;//人工排队放弃数据量
	/**
	 * Held as an int, unlike the double ratios, so any fractional part of this rate cannot be
	 * stored.
	 */
	@JsonField("callInAnswerRadio")
	private int callInAnswerRadio; //呼入应答率

	@JsonField("unAnswerCount")
	private int unAnswerCount; //未接通的电话数
	@JsonField("callSessionRadio")
	private double callSessionRadio;//会话接起率
	/**
	 * Stored separately from callLossCount and never derived from it here, so the two only agree
	 * if the source sends matching values.
	 */
	@JsonField("callLossRadio")
	private int callLossRadio;  //流失率
	@JsonField("queueCount")
	private int queueCount; //人工排队量
	@JsonField("queueCallIn")
	private int queueCallIn;    //队内呼入接通量
	@JsonField("avgQueueTime")
	private int avgQueueTime;   //平均排队时长
	@JsonField("callSessionTotalCount")
	private int callSessionTotalCount;   //会话总数
	@JsonField("ivrGiveupCount")
	private int ivrGiveupCount; //IVR放弃量
	@JsonField("callLossCount")
	private int callLossCount;  //流失数
	@JsonField("evaluateRadio")
	private int evaluateRadio;  //参评率
	@JsonField("callInCount")
	private int callInCount;    //呼入数
	@JsonField("calloutCount")
	private int calloutCount;   //呼出数
	@JsonField("avgCallLength")
	private int avgCallLength;  //平均通话时长
	@JsonField("seatUseRadio")
	private double seatUseRadio;    //人工通话时长占比
	/**
	 * A float, the only single-precision value in this bean.
	 */
	@JsonField("satisfactionRatio")
	private float satisfactionRatio;    //满意度率
	@JsonField("avgcallInTime")
	private int avgcallInTime;  //平均呼入时长
	@JsonField("avgcallOutTime")
	private int avgcallOutTime; //平均呼出时长
	@JsonField("callOutAnswerRadio")
	private int callOutAnswerRadio;  //呼出接通率

	public int getAvgCallLength() {return avgCallLength;}

	public int getAvgQueueTime() {return avgQueueTime;}

	public int getAvgcallInTime() {return avgcallInTime;}

	public int getAvgcallOutTime() {return avgcallOutTime;}

	public int getCallInAnswerRadio() {return callInAnswerRadio;}

	public int getCallInCount() {return callInCount;}

	public int getCallLossCount() {return callLossCount;}

	public int getCallLossRadio() {return callLossRadio;}

	public int getCallOutAnswerRadio() {return callOutAnswerRadio;}

	public double getCallSessionRadio() {return callSessionRadio;}

	public int getCallSessionTotalCount() {return callSessionTotalCount;}

	public int getCalloutCount() {return calloutCount;}

	public int getEvaluateRadio() {return evaluateRadio;}

	public int getIvrGiveupCount() {return ivrGiveupCount;}

	public int getQueueCallIn() {return queueCallIn;}

	public double getQueueConnectedRatio() {return queueConnectedRatio;}

	public int getQueueCount() {return queueCount;}

	public int getQueueGiveupCount() {return queueGiveupCount;}

	public float getSatisfactionRatio() {return satisfactionRatio;}

	public double getSeatUseRadio() {return seatUseRadio;}

	public int getUnAnswerCount() {return unAnswerCount;}

}

/*
 * Holds one call-center summary snapshot: call counts and durations, in/out ratios, queue figures
 * and staff counts by state, each bound to the JSON key named in its @JsonField. The class has
 * only getters, with no setters or constructor logic. Every value is therefore what the JSON
 * binding writes into the private fields, and a field left unwritten keeps Java's default of 0.
 */
package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * @describe 通话统计
 */
public class IpccSeatSummary implements JsonBean
{

    /**
     * Each key string is kept identical to its field name; the key has to match the incoming JSON
     * for the value to be filled.
     */
    @JsonField("callInTotalTime")
    private long callInTotalTime; // 呼入总时长

    @JsonField("callOutTotalTime")
    private long callOutTotalTime; // 呼出总时长

    /**
     * The ratio fields are floats kept exactly as received; nothing here scales them to or from
     * percentages or clamps them.
     */
    @JsonField("callInRadio")
    private float callInRadio; // 呼入量占比

    @JsonField("callOutRadio")
    private float callOutRadio; // 呼出量占比

    /**
     * Call volumes and the queue size are int, whereas the durations and staff counts are long.
     */
    @JsonField("inTotal")
    private int inTotal; // 呼入量

    @JsonField("outTotal")
    private int outTotal; // 呼出量

    @JsonField("avgQueueTime")
    private long avgQueueTime; // 平均等待时长

    @JsonField("queueAnswerRadio")
    private float queueAnswerRadio; // 排队接通占比

    @JsonField("queueSize")
    private int queueSize; // 当前排队接通量

    @JsonField("relativeSatisfactionRatio")
    private float relativeSatisfactionRatio; // 相对满意度

    @JsonField("onlineStaffCount")
    private long onlineStaffCount; // 在线客服数

    @JsonField("restStaffCount")
    private long restStaffCount; // 空闲客服数

    /**
     * The key keeps the spelling resoveStaffCount, and it must match the incoming JSON exactly for
     * this count to be filled.
     */
    @JsonField("resoveStaffCount")
    private long resoveStaffCount; // 解决客服数

    @JsonField("hangupStaffCount")
    private long hangupStaffCount; // 挂起客服数

    @JsonField("callingStaffCount")
    private long callingStaffCount; // 通话客服数

    /**
     * callSessionTotalCount and callSessionTotalTime are read separately; no average or ratio is
     * derived from them in this class.
     */
    @JsonField("callSessionTotalCount")
    private long callSessionTotalCount; // 通话量

    @JsonField("callSessionTotalTime")
    private long callSessionTotalTime; // 电话时长

    /**
     * 呼入总时长
     */
    public long getCallInTotalTime()
    {
        return callInTotalTime;
    }

    /**
     * 呼出总时长
     */
    public long getCallOutTotalTime()
    {
        return callOutTotalTime;
    }

    /**
     * 呼入量占比
     */
    public float getCallInRadio()
    {
        return callInRadio;
    }

    /**
     * 呼出量占比
     */
    public float getCallOutRadio()
    {
        return callOutRadio;
    }

    /**
     * 呼入量
     */
    public int getInTotal()
    {
        return inTotal;
    }

    /**
     * 呼出量
     */
    public int getOutTotal()
    {
        return outTotal;
    }

    /**
     * 平均排队时长
     */
    public long getAvgQueueTime()
    {
        return avgQueueTime;
    }

    /**
     * 排队接通占比
     */
    public float getQueueAnswerRadio()
    {
        return queueAnswerRadio;
    }

    /**
     * 当前排队接通量
     */
    public int getQueueSize()
    {
        return queueSize;
    }

    /**
     * 相对满意度
     */
    public float getRelativeSatisfactionRatio()
    {
        return relativeSatisfactionRatio;
    }

    /**
     * 在线客服数
     */
    public long getOnlineStaffCount()
    {
        return onlineStaffCount;
    }

    /**
     * 空闲客服数
     */
    public long getRestStaffCount()
    {
        return restStaffCount;
    }

    /**
     * 已解决客服数
     */
    public long getResoveStaffCount()
    {
        return resoveStaffCount;
    }

    /**
     * 挂起客服数
     */
    public long getHangupStaffCount()
    {
        return hangupStaffCount;
    }

    /**
     * 通话客服数
     */
    public long getCallingStaffCount()
    {
        return callingStaffCount;
    }

    /**
     * 通话量
     */
    public long getCallSessionTotalCount()
    {
        return callSessionTotalCount;
    }

    /**
     * 电话时长总和
     */
    public long getCallSessionTotalTime()
    {
        return callSessionTotalTime;
    }

}

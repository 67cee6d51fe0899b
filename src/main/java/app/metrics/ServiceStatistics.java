/*
 * Plain data holder for customer-service statistics, each field bound to a @JsonField key. It
 * carries staff and queue counts and session counts as int, average times as long, and rate
 * figures as float. Every field has a setter, so an instance can also be built or adjusted in code
 * after binding.
 */
package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * @describe 客服统计数据
 */
public class ServiceStatistics implements JsonBean
{
    /**
     * A setter call replaces the value outright with no checks, so negative or out-of-range
     * numbers are stored as given.
     */
    @JsonField("kefuCount")
    private int kefuCount; // 客服数

    @JsonField("queueCount")
    private int queueCount; // 当前排队数

    @JsonField("averageResponseTime")
    private long averageResponseTime; // 平均响应时长

    @JsonField("averageWaitingTime")
    private long averageWaitingTime; // 平均等待时长

    /**
     * sessionCount and totalSessionCount are independent fields; nothing here keeps one no larger
     * than the other.
     */
    @JsonField("sessionCount")
    private int sessionCount; // 当前会话数

    @JsonField("totalSessionCount")
    private int totalSessionCount; // 总会话数

    /**
     * The three rate fields are floats held exactly as bound or set; nothing here converts between
     * fractions and percentages or clamps them.
     */
    @JsonField("evaluatePercent")
    private float evaluatePercent; // 评价率

    @JsonField("servicePercent")
    private float servicePercent; // 服务态度

    @JsonField("relativeSatisfactionPercent")
    private float relativeSatisfactionPercent; // 相对满意度

    @JsonField("leaveSessionCount")
    private int leaveSessionCount; // 留言数

    @JsonField("averageServiceTime")
    private long averageServiceTime; // 平均会话时长

    /**
     * Getters return the stored values unchanged; nothing is computed or cached.
     */
    public long getAverageResponseTime()
    {
        return averageResponseTime;
    }

    public long getAverageServiceTime()
    {
        return averageServiceTime;
    }

    public long getAverageWaitingTime()
    {
        return averageWaitingTime;
    }

    public float getEvaluatePercent()
    {
        return evaluatePercent;
    }

    public int getKefuCount()
    {
        return kefuCount;
    }

    public int getLeaveSessionCount()
    {
        return leaveSessionCount;
    }

    public int getQueueCount()
    {
        return queueCount;
    }

    public float getRelativeSatisfactionPercent()
    {
        return relativeSatisfactionPercent;
    }

    public float getServicePercent()
    {
        return servicePercent;
    }

    public int getSessionCount()
    {
        return sessionCount;
    }

    public int getTotalSessionCount()
    {
        return totalSessionCount;
    }

    public void setAverageResponseTime(long averageResponseTime)
    {
        this.averageResponseTime = averageResponseTime;
    }

    public void setAverageServiceTime(long averageServiceTime)
    {
        this.averageServiceTime = averageServiceTime;
    }

    public void setAverageWaitingTime(long averageWaitingTime)
    {
        this.averageWaitingTime = averageWaitingTime;
    }

    public void setEvaluatePercent(float evaluatePercent)
    {
        this.evaluatePercent = evaluatePercent;
    }

    public void setKefuCount(int kefuCount)
    {
        this.kefuCount = kefuCount;
    }

    public void setLeaveSessionCount(int leaveSessionCount)
    {
        this.leaveSessionCount = leaveSessionCount;
    }

    public void setQueueCount(int queueCount)
    {
        this.queueCount = queueCount;
    }

    public void setRelativeSatisfactionPercent(float relativeSatisfactionPercent)
    {
        this.relativeSatisfactionPercent = relativeSatisfactionPercent;
    }

    public void setServicePercent(float servicePercent)
    {
        this.servicePercent = servicePercent;
    }

    public void setSessionCount(int sessionCount)
    {
        this.sessionCount = sessionCount;
    }

    public void setTotalSessionCount(int totalSessionCount)
    {
        this.totalSessionCount = totalSessionCount;
    }
}

/*
 * Wraps a queue-status response by keeping the whole parsed JSONObject through @JsonRoot, next to
 * three int arrays for queued, picked-up and unanswered counts; toJson re-serialises the kept
 * object.
 */
package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;
import app.json.JsonRoot;
import com.alibaba.fastjson.JSONObject;

/**
 * @describe 排队状态 包含了完整的 json 数据
 */
public class QueueStatus implements JsonBean
{
    /**
     * Kept so that the full payload, including keys with no matching field, can be read back
     * through getJson or toJson.
     */
    @JsonRoot
    private JSONObject json;

    @JsonField("waitqueue")
    private int[] waitqueue; // 排队量

    @JsonField("picked")
    private int[] picked; // 接起量

    @JsonField("unpick")
    private int[] unpick; // 未接量

    /**
     * 获取完整数据
     */
    public JSONObject getJson()
    {
        return json;
    }

    public int[] getPicked()
    {
        return picked;
    }

    public int[] getUnpick()
    {
        return unpick;
    }

    public int[] getWaitqueue()
    {
        return waitqueue;
    }

    public void setJson(JSONObject json)
    {
        this.json = json;
    }

    public void setPicked(int[] picked)
    {
        this.picked = picked;
    }

    public void setUnpick(int[] unpick)
    {
        this.unpick = unpick;
    }

    public void setWaitqueue(int[] waitqueue)
    {
        this.waitqueue = waitqueue;
    }

    /**
     * @describe 导出json数据
     */
    public String toJson()
    {
        // Returns an empty string rather than null when no root object was set.
        return null != json ? json.toJSONString() : "";
    }
}

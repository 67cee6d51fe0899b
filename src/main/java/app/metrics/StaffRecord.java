/*
 * Holds one staff row bound from JSON and derives its display and ordering from two codes, status
 * and ipccStatus. For statuses 3 and 4, a non-zero ipccStatus selects the calling variants.
 * getStatusIcon, getStatusStr and statusRank each test these codes in their own order. compareTo
 * sorts records by statusRank, lower ranks first.
 */
package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;
import com.qiyukf.desk.R;

/**
 * @describe 客服记录
 */
public class StaffRecord implements JsonBean, Comparable<StaffRecord>
{
    @JsonField("username")
    private String userName;

    @JsonField("status")
    private int status;

    @JsonField("answeredIn")
    private int answeredIn;

    @JsonField("portrait")
    private String portrait; // 头像地址

    @JsonField("outTotal")
    private int outTotal; // 呼出量

    @JsonField("relativeSatisfactionRatio")
    private float relativeSatisfactionRatio; // 相对满意度

    @JsonField("groupName")
    private String groupName;

    @JsonField("onlineDuration")
    private long onlineDuration;

    @JsonField("ipccStatus")
    private int ipccStatus;

    /**
     * 获取状态代码
     */
    public int getStatus()
    {
        return status;
    }

    public int getAnsweredIn()
    {
        return answeredIn;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public int getIpccStatus()
    {
        return ipccStatus;
    }

    public long getOnlineDuration()
    {
        return onlineDuration;
    }

    public int getOutTotal()
    {
        return outTotal;
    }

    public String getPortrait()
    {
        return portrait;
    }

    public float getRelativeSatisfactionRatio()
    {
        return relativeSatisfactionRatio;
    }

    /**
     * 根据接待状态获得对应的图标
     */
    public int getStatusIcon()
    {
        int icon = R.drawable.admin_staff_state_icon_suspend;
        int status = getStatus();
        int voip = getIpccStatus();
        // Reduces to status 3, status 7, or status 4 with non-zero ipccStatus. Status 4 with zero
        // ipccStatus falls through to the online icon, and unlisted codes, including 6, keep the
        // suspend icon.
        if ((status == 3 && voip != 0) || (status == 4 && voip != 0)
                || status == 3 || status == 7)
        {
            icon = R.drawable.admin_staff_state_icon_in_service;
        } else if (status == 1 || status == 4)
        {
            icon = R.drawable.admin_staff_state_icon_online;
        } else if (status == 2)
        {
            icon = R.drawable.admin_staff_state_icon_rest;
        }
        return icon;
    }

    /**
     * 获得状态文字资源
     */
    public int getStatusStr()
    {
        int status = getStatus();
        int voip = getIpccStatus();
        int stringId = R.string.admin_staff_status_suspend;
        // The ipccStatus checks must come before the plain status 3 and 4 checks, or those
        // statuses would never reach the calling strings.
        if (status == 3 && voip != 0)
        {
            stringId = R.string.admin_staff_status_busy_calling;
        } else if (status == 4 && voip != 0)
        {
            stringId = R.string.admin_staff_status_online_calling;
        } else if (status == 3)
        {
            stringId = R.string.admin_staff_status_busy;
        } else if (status == 1)
        {
            stringId = R.string.admin_staff_status_online;
        } else if (status == 4)
        {
            stringId = R.string.admin_staff_status_phone_online;
        } else if (status == 2)
        {
            stringId = R.string.admin_staff_status_rest;
        } else if (status == 7)
        {
            stringId = R.string.admin_staff_status_meeting;
        }
        return stringId;
    }

    public String getUserName()
    {
        return userName;
    }

    @Override
    public int compareTo(StaffRecord another)
    {
        // A null argument returns -1, placing this record before it.
        if (null == another)
        {
            return -1;
        }
        // Ranks run from 0 to 8, so the subtraction can't overflow. Example: status 4 with
        // ipccStatus 2 has rank 1 and status 1 has rank 4, giving -3, so the calling record sorts
        // first.
        return statusRank(this) - statusRank(another);
    }

    /**
     * 根据状态计算排序序号，数值越小越靠前
     */
    private static int statusRank(StaffRecord info)
    {
        int status = info.getStatus();
        int voip = info.getIpccStatus();
        if (status == 3 && voip != 0)
        {
            return 0;
        }
        if (status == 4 && voip != 0)
        {
            return 1;
        }
        if (status == 7)
        {
            return 2;
        }
        if (status == 3)
        {
            return 3;
        }
        if (status == 1)
        {
            return 4;
        }
        if (status == 4)
        {
            return 5;
        }
        if (status == 2)
        {
            return 6;
        }
        if (status == 6)
        {
            return 7;
        }
        // Any status not listed above shares rank 8 and compares equal to the others there.
        return 8;

    }
}

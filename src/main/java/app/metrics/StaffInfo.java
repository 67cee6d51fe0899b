/*
 * Holds one staff member's profile and live figures bound from JSON. It turns the numeric
 * onlineStatus into an online flag, a status icon and a status string resource. The three methods
 * handle codes 0, 1, 10 and 20 differently, and treat other codes differently too, so a new code
 * has to be added to all three. messages is the only field with a setter.
 */
package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;
import com.qiyukf.desk.R;

/**
 * @describe 客服个人信息数据
 */
public class StaffInfo implements JsonBean {
    @JsonField("id")
    private int id;

    @JsonField("name")
    private String name; // 客服名称

    @JsonField("groupName")
    private String groupName; // 组名

    @JsonField("groupList")
    private String[] groupList; // 所属组

    @JsonField("onlineDuration")
    private int onlineDuration; // 上线时长

    @JsonField("onlineStatus")
    private int onlineStatus; // 状态

    @JsonField("firstOnlineTime")
    private long firstOnlineTime; // 首次上线时间

    @JsonField("avgResponseLength")
    private int avgResponseLength; // 平均回复时长

    @JsonField("avgFirstResponseLength")
    private int avgFirstResponseLength; // 平均首次回复时长

    @JsonField("avgSessionLength")
    private int avgSessionLength; // 平均会话时长

    @JsonField("restLength")
    private int restLength; // 休息时长

    @JsonField("imgUrl")
    private String imgUrl; // 头像图片的URL地址

    @JsonField("accuSession")
    private int accuSession; // 累计会话

    @JsonField("currentSession")
    private int currentSession; // 当前会话

    @JsonField("messages")
    private int messages; // 消息数

    @JsonField("maxSession")
    private int maxSession; // 最大同时会话数

    /**
     * evaluationRatio is bound as a String, not a number, so whatever formatting the JSON carries
     * is kept as-is.
     */
    @JsonField("evaluationRatio")
    private String evaluationRatio; // 评价率

    /**
     * The JSON key is spelled statisfaction and must stay that way to bind.
     */
    @JsonField("statisfaction")
    private int statisfaction; // 满意度

    @JsonField("warning")                   // 是否含有提醒
    private boolean warning;

    @JsonField("warningItem")               // 提醒项
    private int[] warningItem;

    public int getAccuSession() {
        return accuSession;
    }

    public int getAvgFirstResponseLength() {
        return avgFirstResponseLength;
    }

    public int getAvgResponseLength() {
        return avgResponseLength;
    }

    public int getAvgSessionLength() {
        return avgSessionLength;
    }

    public int getCurrentSession() {
        return currentSession;
    }

    public String getEvaluationRatio() {
        return evaluationRatio;
    }

    public long getFirstOnlineTime() {
        return firstOnlineTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public String[] getGroupList() {
        return groupList;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMaxSession() {
        return maxSession;
    }

    public int getMessages() {
        return messages;
    }

    public String getName() {
        return name;
    }

    public int getOnlineDuration() {
        return onlineDuration;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getRestLength() {
        return restLength;
    }

    public int getStatisfaction() {
        return statisfaction;
    }

    public boolean isOnline() {
        // Counts 0, 1, 10 and 20 as online, so codes 10 and 20 also count as online here. Any
        // other code, such as 5, gives false.
        return getOnlineStatus() == 0 || getOnlineStatus() == 1
                || getOnlineStatus() == 10 || getOnlineStatus() == 20;
    }

    /**
     * 根据状态码获得状态图标资源
     */
    public int getStatusIcon() {
        int icon = 0;
        // Code 20 has no case here and falls into default, so it shares the suspend icon with
        // every other unlisted code. The initial 0 is always overwritten.
        switch (getOnlineStatus()) {

            case 0:
                icon = R.drawable.admin_staff_state_icon_online;
                break;
            case 1:
                icon = R.drawable.admin_staff_state_icon_manager_online;
                break;
            case 10:
                icon = R.drawable.admin_staff_state_icon_rest;
                break;
            default:
                icon = R.drawable.admin_staff_state_icon_suspend;
                break;
        }
        return icon;
    }

    /**
     * 根据状态码获得坐席状态字符
     */
    public int getStatusStr(boolean isCalling) {
        int status = 0;
        // isCalling only changes the result for code 1; other codes ignore it. Example: code 1
        // with isCalling true gives the calling string, while code 0 with true still gives online.
        // An unlisted code such as 5 gives offline here, although getStatusIcon shows the suspend
        // icon for it.
        switch (getOnlineStatus()) {
            case 0:
                status = R.string.admin_staff_status_online;
                break;
            case 1:
                if (isCalling)
                    status = R.string.admin_staff_status_calling;
                else
                    status = R.string.admin_staff_status_online;
                break;
            case 10:
                status = R.string.admin_staff_status_rest;
                break;
            case 20:
                status = R.string.admin_staff_status_suspend;
                break;
            default:
                status = R.string.admin_staff_status_offline;
                break;
        }

        return status;
    }

    /**
     * 获取提醒项
     */
    public int[] getWarningItem() {
        return warningItem;
    }

    /**
     * 是否含有提醒
     */
    public boolean isWarning() {
        return warning;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }
}

/*
 * Holds one work sheet record read from JSON. Each field carries matching Gson @SerializedName and
 * @JsonField keys, so either parser fills the same fields. Most members are plain accessors. The
 * few that hold logic turn numeric codes from the nested ActionStatus, FlowStatus and Priority
 * interfaces into yes/no answers or Chinese display labels, and they combine flags such as
 * canPick, canFinish and needEvaluation with the status code first. Nested classes carry the
 * template-shaped parts: classification groups with their field items, custom field values, and
 * required-flags for the default contact inputs.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.json.JsonBean;
import app.json.JsonField;

public class WorkSheetItem implements JsonBean {
    public static final long serialVersionUID = 1L;

    /**
     * Required-flags for the email, real name and mobile inputs; Defaults.Item.isRequired reads
     * each one.
     */
    @SerializedName("defaults")
    @JsonField("defaults")
    private Defaults defaults;

    @SerializedName("customField")
    @JsonField("customField")
    private CustomField[] customField;

    /**
     * Read from the JSON key "classification", not from the field name; each group carries its own
     * list of field items.
     */
    @SerializedName("classification")
    @JsonField("classification")
    private List<ClassIficationItem> classIficationItemList;

    @SerializedName("holderId")
    @JsonField("holderId")
    private long holderId;

    @SerializedName("ext")
    @JsonField("ext")
    private String ext;

    @SerializedName("priority")
    @JsonField("priority")
    private int priority;

    @SerializedName("holderPlatform")
    @JsonField("holderPlatform")
    private String holderPlatform;

    @SerializedName("needEvaluation")
    @JsonField("needEvaluation")
    private boolean needEvaluation;

    @SerializedName("attachs")
    @JsonField("attachs")
    private AttachFieldBean[] attachs;

    @SerializedName("holderPlatformId")
    @JsonField("holderPlatformId")
    private long holderPlatformId;

    /**
     * nodeInfoList, buttonInfo, followers and target are typed as Object, so this class fixes no
     * JSON shape for them and callers must inspect whatever value comes back.
     */
    @SerializedName("nodeInfoList")
    @JsonField("nodeInfoList")
    private Object nodeInfoList;

    /**
     * Holds one of the ActionStatus codes. isFinished, isCanPick, canShowEvaluationAction and
     * getActionStatusDesc all read it, and it stays 0, a code none of them names, when never set.
     */
    @SerializedName("actionStatus")
    @JsonField("actionStatus")
    private int actionStatus;

    @SerializedName("questionType")
    @JsonField("questionType")
    private String questionType;

    @SerializedName("fromType")
    @JsonField("fromType")
    private int fromType;

    @SerializedName("targetPerson")
    @JsonField("targetPerson")
    private String targetPerson;

    /**
     * Holds one of the FlowStatus codes, read only by isDoneWorksheet.
     */
    @SerializedName("flowStatus")
    @JsonField("flowStatus")
    private int flowStatus;

    @SerializedName("sessionId")
    @JsonField("sessionId")
    private long sessionId;

    @SerializedName("foreignId")
    @JsonField("foreignId")
    private String foreignId;

    @SerializedName("modifyTime")
    @JsonField("modifyTime")
    private long modifyTime;

    @SerializedName("canPending")
    @JsonField("canPending")
    private boolean canPending;

    @SerializedName("content")
    @JsonField("content")
    private String content;

    @SerializedName("groupId")
    @JsonField("groupId")
    private long groupId;

    @SerializedName("title")
    @JsonField("title")
    private String title;

    @SerializedName("canFinish")
    @JsonField("canFinish")
    private boolean canFinish;

    /**
     * Kept as a raw string, not a parsed list; hasFinishStaffConfig only checks whether it is
     * blank or "[]", and nothing here looks at which ids it holds.
     */
    @SerializedName("canFinishStaffIds")
    @JsonField("canFinishStaffIds")
    private String canFinishStaffIds;

    @SerializedName("templateName")
    @JsonField("templateName")
    private String templateName;

    @SerializedName("canPick")
    @JsonField("canPick")
    private boolean canPick;

    @SerializedName("createTime")
    @JsonField("createTime")
    private long createTime;

    @SerializedName("isRead")
    @JsonField("isRead")
    private boolean isRead;

    @SerializedName("sessionType")
    @JsonField("sessionType")
    private int sessionType;

    @SerializedName("autoFlowType")
    @JsonField("autoFlowType")
    private int autoFlowType;

    @SerializedName("mobile")
    @JsonField("mobile")
    private String mobile;

    /**
     * Stored as an int; isGroupLeader treats only the exact value 1 as true.
     */
    @SerializedName("izGroupLeader")
    @JsonField("izGroupLeader")
    private int izGroupLeader;

    @SerializedName("buttonInfo")
    @JsonField("buttonInfo")
    private Object buttonInfo;

    /**
     * The field name differs from its JSON key "followers"; getFollower returns the value
     * unchanged.
     */
    @SerializedName("followers")
    @JsonField("followers")
    private Object follower;

    @SerializedName("target")
    @JsonField("target")
    private Object target;

    @SerializedName("userId")
    @JsonField("userId")
    private long userId;

    @SerializedName("email")
    @JsonField("email")
    private String email;

    @SerializedName("realname")
    @JsonField("realname")
    private String realName;

    @SerializedName("originPerson")
    @JsonField("originPerson")
    private String originPerson;  // 工单发起者

    /**
     * The JSON key "originStaff" lacks the Id suffix that the field name carries.
     */
    @SerializedName("originStaff")
    @JsonField("originStaff")
    private long originStaffId;  // 工单发起者的ID

    @SerializedName("replySettingMode")
    @JsonField("replySettingMode")
    private int replySettingMode;

    @SerializedName("replyEnable")
    @JsonField("replyEnable")
    private boolean replyEnable;

    @SerializedName("processInstanceExeId")
    @JsonField("processInstanceExeId")
    private long processInstanceExeId;

    @SerializedName("id")
    @JsonField("id")
    private long id;

    @SerializedName("targetGroup")
    @JsonField("targetGroup")
    private String targetGroup;

    @SerializedName("crmId")
    @JsonField("crmId")
    private String crmId;

    @SerializedName("crm_user_email")
    @JsonField("crm_user_email")
    private String crm_user_email;

    @SerializedName("crm_user_name")
    @JsonField("crm_user_name")
    private String crm_user_name;

    @SerializedName("crm_user_phone")
    @JsonField("crm_user_phone")
    private String crm_user_phone;

    @SerializedName("isHolding")
    @JsonField("isHolding")
    private boolean isHolding;

    @SerializedName("originAuth")
    @JsonField("originAuth")
    private boolean originAuth;

    @SerializedName("evaluationTxt")
    @JsonField("evaluationTxt")
    private String evaluationTxt;

    @SerializedName("crossCorpWorksheet")
    @JsonField("crossCorpWorksheet")
    private boolean crossCorpWorksheet;

    @SerializedName("evaluationStatus")
    @JsonField("evaluationStatus")
    private int evaluationStatus;

    /**
     * Kept as an int code rather than a boolean; getRejectEnable passes it on without interpreting
     * it.
     */
    @SerializedName("rejectEnable")
    @JsonField("rejectEnable")
    private int rejectEnable;

    @SerializedName("isCreator")
    @JsonField("isCreator")
    private boolean isCreator;

    @SerializedName("isLastAndAfterSign")
    @JsonField("isLastAndAfterSign")
    private boolean isLastAndAfterSign;

    /**
     * Carries no key annotation and starts false; within this class only setClickDoneBtn changes
     * it.
     */
    private boolean isClickDoneBtn = false;

    public WorkSheetItem() {

    }

    /**
     * True only when all four conditions hold: the sheet is finished (actionStatus 20), evaluation
     * is needed, the origin is authorized, and the sheet is not cross-corp. For example, a
     * finished sheet with crossCorpWorksheet true returns false even when the other two flags are
     * set.
     */
    public boolean canShowEvaluationAction() {
        return isFinished()
                && needEvaluation
                && originAuth
                && !crossCorpWorksheet;
    }


    /**
     * Returns the raw canPick flag; isCanPick below also requires the INIT status.
     */
    public boolean getCanPick() {
        return canPick;
    }

    /**
     * Picking is allowed only while the sheet is still INIT (5). With canPick true and
     * actionStatus 10, getCanPick returns true but this returns false.
     */
    public boolean isCanPick() {
        return actionStatus == ActionStatus.INIT && canPick;
    }

    public void setHolding(boolean isHold) {
        this.isHolding = isHold;
    }

    public boolean isHolding() {
        return isHolding;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public Object getFollower() {
        return follower;
    }

    public void setCanFinishStaffIds(String canFinishStaffIds) {
        this.canFinishStaffIds = canFinishStaffIds;
    }

    public String getCanFinishStaffIds() {
        return canFinishStaffIds;
    }

    public String getTitle() {
        // Null or empty becomes "", otherwise surrounding whitespace is trimmed. So "  Refund "
        // gives "Refund", and an all-space title also ends up as "".
        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            return title.trim();
        }
    }

    public String getContent() {
        return content;
    }

    public boolean getIsLastAndAfterSign() {
        return isLastAndAfterSign;
    }

    public String getMobile() {
        return mobile;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEvaluationStatus() {
        return evaluationStatus;
    }

    public void setEvaluationStatus(int evaluationStatus) {
        this.evaluationStatus = evaluationStatus;
    }

    public String getEvaluationTxt() {
        return evaluationTxt;
    }

    public void setEvaluationTxt(String evaluationTxt) {
        this.evaluationTxt = evaluationTxt;
    }

    public boolean isCreator() {
        return isCreator;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getFromType() {
        return fromType;
    }

    /**
     * Only FINISH (20) counts; REJECTED (25) and PENDING (50) both return false.
     */
    public boolean isFinished() {
        return actionStatus == ActionStatus.FINISH;
    }

    public String getHolderPlatform() {
        return holderPlatform;
    }

    public boolean isCrossCorpWorksheet() {
        return crossCorpWorksheet;
    }

    public boolean isCanPending() {
        return canPending;
    }

    public long getOriginStaffId() {
        return originStaffId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getCrmId() {
        return crmId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setIzGroupLeader(int groupLeader) {
        this.izGroupLeader = groupLeader;
    }

    public CustomField[] getCustomField() {
        return customField;
    }

    public List<ClassIficationItem> getClassIficationItemList() {
        return classIficationItemList;
    }

    public int getAutoFlowType() {
        return autoFlowType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getTargetPerson() {
        return targetPerson;
    }

    public Object getTarget() {
        return target;
    }

    public int getFlowStatus() {
        return flowStatus;
    }

    public String getRealName() {
        return realName;
    }

    public long getId() {
        return id;
    }

    /**
     * Any value other than exactly 1, including the unset 0, returns false.
     */
    public boolean isGroupLeader() {
        return izGroupLeader == 1;
    }

    public String getEmail() {
        return email;
    }

    public AttachFieldBean[] getAttachs() {
        return attachs;
    }

    public boolean isNeedEvaluation() {
        return needEvaluation;
    }

    public boolean isOriginAuth() {
        return originAuth;
    }

    /**
     * Maps the passed code, not the priority field, to its label: 2 gives 低, 5 gives 一般, 8 gives
     * 紧急 and 10 gives 非常紧急. Any other code, such as 3, falls back to 一般, the same label as NORMAL.
     */
    public String getPriorityDesc(int priority) {
        switch (priority) {
            case Priority.LOW:
                return "低";
            case Priority.NORMAL:
                return "一般";
            case Priority.URGENT:
                return "紧急";
            case Priority.VERY_URGENT:
                return "非常紧急";
            default:
                return "一般";
        }
    }

    public long getUserId() {
        return userId;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    /**
     * Labels the action status: 20 gives 已完结, 5 gives 未受理, 10 gives 受理中, 25 gives 已驳回 and 50 gives
     * 已挂起. Any other code, including the unset 0, falls back to 已完结 while isFinished still returns
     * false for it.
     */
    public String getActionStatusDesc() {
        switch (actionStatus) {
            case ActionStatus.FINISH:
                return "已完结";
            case ActionStatus.INIT:
                return "未受理";
            case ActionStatus.IN_PROCESS:
                return "受理中";
            case ActionStatus.REJECTED:
                return "已驳回";
            case ActionStatus.PENDING:
                return "已挂起";
            default:
                return "已完结";
        }
    }

    public String getOriginPerson() {
        return originPerson;
    }

    public void setCanFinish(boolean canFinish) {
        this.canFinish = canFinish;
    }

    public int getReplySettingMode() {
        return replySettingMode;
    }

    public boolean isCanFinish() {
        return canFinish;
    }

    public String getExt() {
        return ext;
    }

    public long getHolderId() {
        return holderId;
    }

    public Object getNodeInfoList() {
        return nodeInfoList;
    }

    public String getCrm_user_email() {
        return crm_user_email;
    }

    public String getCrm_user_name() {
        return crm_user_name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCrm_user_phone() {
        return crm_user_phone;
    }

    public void setCanPending(boolean canPending) {
        this.canPending = canPending;
    }

    public Defaults getDefaults() {
        return defaults;
    }

    public long getHolderPlatformId() {
        return holderPlatformId;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Applies the same mapping as getPriorityDesc(int) to this sheet's own priority field, so
     * priority 8 gives 紧急 and an unlisted code gives 一般.
     */
    public String getPriorityDesc(Context context) {
        switch (priority) {
            case WorkSheetItem.Priority.LOW:
                return "低";
            case WorkSheetItem.Priority.NORMAL:
                return "一般";
            case WorkSheetItem.Priority.URGENT:
                return "紧急";
            case WorkSheetItem.Priority.VERY_URGENT:
                return "非常紧急";
            default:
                return "一般";
        }
    }

    public long getProcessInstanceExeId() {
        return processInstanceExeId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setClickDoneBtn(boolean clickDoneBtn) {
        isClickDoneBtn = clickDoneBtn;
    }

    public boolean isClickDoneBtn() {
        return isClickDoneBtn;
    }

    public int getRejectEnable() {
        return rejectEnable;
    }

    public boolean isReplyEnable() {
        return replyEnable;
    }

    /**
     * Depends only on flowStatus, not on actionStatus. NONE (0), CREATOR (1) and END_POINT (3)
     * return true, while MIDDLE_NODE (2) or any code outside 0 to 3 returns false.
     */
    public boolean isDoneWorksheet() {
        return getFlowStatus() == FlowStatus.NONE ||
                getFlowStatus() == FlowStatus.CREATOR ||
                getFlowStatus() == FlowStatus.END_POINT;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public Object getButtonInfo() {
        return buttonInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getForeignId() {
        return foreignId;
    }

    /**
     * One group from the "classification" array: an int id, a name, and the field items listed
     * under it.
     */
    public static class ClassIficationItem implements JsonBean {

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @SerializedName("id")
        @JsonField("id")
        private int id;

        @SerializedName("name")
        @JsonField("name")
        private String name;

        @SerializedName("fields")
        @JsonField("fields")
        private List<WorkSheetFiledItem> fields;

        public List<WorkSheetFiledItem> getFields() {
            return fields;
        }

        public void setFields(List<WorkSheetFiledItem> fields) {
            this.fields = fields;
        }
    }

    /**
     * True when a finish-staff list is configured but canFinish is false. With no list, such as
     * canFinishStaffIds "[]", it returns false whatever canFinish is.
     */
    public boolean notFinishStaffId() {
        return hasFinishStaffConfig() && !canFinish;
    }

    /**
     * Counterpart of notFinishStaffId: true for a configured list with canFinish true. When no
     * list is configured both methods return false, so callers must handle that third case
     * separately.
     */
    public boolean canFinishByStaffConfig() {
        return hasFinishStaffConfig() && canFinish;
    }

    // 为 null、空白或 "[]" 时视为未配置
    private boolean hasFinishStaffConfig() {
        // Trimming first means " [] " also matches the "[]" comparison below.
        String canFinishStaffIdsTrim = canFinishStaffIds == null ? null : canFinishStaffIds.trim();
        return !TextUtils.isEmpty(canFinishStaffIdsTrim) && !"[]".equals(canFinishStaffIdsTrim);
    }


    /**
     * One entry from the "customField" array; value is the only member with a setter.
     */
    public static class CustomField implements JsonBean {
        @SerializedName("description")
        @JsonField("description")
        private String  description;
        @SerializedName("id")
        @JsonField("id")
        private long    id;
        @SerializedName("name")
        @JsonField("name")
        private String  name;
        /**
         * required and type stay raw ints; this class gives none of their values a meaning.
         */
        @SerializedName("required")
        @JsonField("required")
        private int     required;
        @SerializedName("type")
        @JsonField("type")
        private int     type;
        @SerializedName("value")
        @JsonField("value")
        private String  value;

        public String getDescription() {
            return description;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getRequired() {
            return required;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Per-input settings for the default email, real name and mobile fields; any Item can be null
     * when its key is missing, so check before calling isRequired.
     */
    public static class Defaults implements JsonBean {
        @SerializedName("email")
        @JsonField("email")
        public Item email;

        @SerializedName("realname")
        @JsonField("realname")
        public Item realname;

        @SerializedName("mobile")
        @JsonField("mobile")
        public Item mobile;

        public static class Item implements JsonBean {

            @JsonField("required")
            private int required;

            /**
             * Any positive value counts as required; 0 and negative values do not.
             */
            public boolean isRequired() {
                return required > 0;
            }
        }
    }

    public interface ItemType {

        int CUSTOM = 0;
        int TITLE = 1;
        int PRIORITY = 2;
        int CATEGORY = 3;
        int REAL_NAME = 4;
        int MOBILE = 5;
        int EMAIL = 6;
    }

    /**
     * This class compares these codes only for equality, never by range, so adding a code means
     * updating each switch and check that names these constants.
     */
    public interface ActionStatus {
        int FINISH = 20;
        int INIT = 5;
        int IN_PROCESS = 10;
        int REJECTED = 25;
        int PENDING = 50;
    }

    //状态
    public interface FlowStatus {
        /**
         * 无状态
         */
        int NONE = 0;
        /**
         * 创建者
         */
        int CREATOR = 1;
        /**
         * 中间节点
         */
        int MIDDLE_NODE = 2;
        /**
         * 结束节点
         */
        int END_POINT = 3;
    }

    // 工单优先级
    public interface Priority {
        int LOW = 2;        // 低
        int NORMAL = 5;     // 一般
        int URGENT = 8;     // 紧急
        int VERY_URGENT = 10;   // 非常紧急
    }

    /**
     * 自定义字段
     */
    public interface CustomFieldType {
        int TEXT = 0;

        int MENU_RADIO = 1;

        int MENU_CHECK = 2;

        int TIME_PICKER = 3;

        int ANNEX = 7;

        int CATEGORY_CONTACT = 6;

        int FILED_TITLE = 897577;
    }

}

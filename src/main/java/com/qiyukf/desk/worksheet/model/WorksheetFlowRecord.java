/*
 * Binds one entry of a worksheet's flow history from JSON: who acted, when, on which node, toward
 * whom, with notes and attachments. Two methods derive display values from raw fields:
 * isSpecialSign from the loosely typed andSignType and getSignTargetNames from the target names.
 * foldMode and the setters let callers adjust a record after parsing.
 */
package com.qiyukf.desk.worksheet.model;

import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.json.JsonBean;
import app.json.JsonField;

import java.util.List;

public class WorksheetFlowRecord implements JsonBean {

    @JsonField("createTime")
    private long createTime;

    @JsonField("staff")
    private String staff;

    @JsonField("nodeName")
    private String nodeName;

    @JsonField("action")
    private int action;

    @JsonField("signType")
    private String signType;

    /**
     * Kept as Object because the value may arrive as a number or as text; only isSpecialSign reads
     * it.
     */
    @JsonField("andSignType")
    private Object andSignType;

    @JsonField("targetPerson")
    private String targetPerson;

    @JsonField("targetPersons")
    private List<String> targetPersons;

    @JsonField("targetGroup")
    private String targetGroup;

    @JsonField("preHolder")
    private String preHolder;

    @JsonField("preGroup")
    private String preGroup;

    @JsonField("notation")
    private String notation;

    @JsonField("comment")
    private String comment;

    @JsonField("attachments")
    private AttachFieldBean[] attachments;

    @JsonField("isEditor")
    private int isEditor;

    /**
     * Not bound from JSON; it starts at 0 and changes only through setFoldMode.
     */
    private int foldMode = 0;

    public long getCreateTime() {
        return createTime;
    }

    public String getStaff() {
        return staff;
    }

    public String getNodeName() {
        return nodeName;
    }

    public int getAction() {
        return action;
    }

    public String getSignType() {
        return signType;
    }

    public String getTargetPerson() {
        return targetPerson;
    }

    /**
     * Returns the stored list itself, which is null when the key was absent.
     */
    public List<String> getTargetPersons() {
        return targetPersons;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public String getPreHolder() {
        return preHolder;
    }

    public String getPreGroup() {
        return preGroup;
    }

    public String getComment() {
        return comment;
    }

    public String getNotation() {
        return notation;
    }

    public AttachFieldBean[] getAttachments() {
        return attachments;
    }

    public int getIsEditor() {
        return isEditor;
    }

    /**
     * Null, non-numeric text and -1 give false; any other integer gives true. A Number is compared
     * by intValue, so 2.7 counts as 2 and yields true, and the text "3" parses to 3 and yields
     * true.
     */
    public boolean isSpecialSign() {
        if (andSignType == null) {
            return false;
        }
        if (andSignType instanceof Number) {
            return ((Number) andSignType).intValue() != -1;
        }
        try {
            return Integer.parseInt(String.valueOf(andSignType)) != -1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int getFoldMode() {
        return foldMode;
    }

    /**
     * 签收对象展示文本：多人用顿号拼接，单人返回该人名。
     */
    public String getSignTargetNames() {
        StringBuilder sb = new StringBuilder();
        if (targetPersons != null) {
            for (String name : targetPersons) {
                // Blank entries are skipped and the rest trimmed, so ["A ", " ", "B"] gives "A、B".
                if (name != null && !name.trim().isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append('、');
                    }
                    sb.append(name.trim());
                }
            }
        }
        // targetPerson is used, untrimmed, only when no list entry survived; with neither present
        // the result is an empty string.
        if (sb.length() == 0 && targetPerson != null) {
            sb.append(targetPerson);
        }
        return sb.toString();
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAttachments(AttachFieldBean[] attachments) {
        this.attachments = attachments;
    }

    public void setFoldMode(int foldMode) {
        this.foldMode = foldMode;
    }

    public void setIsEditor(int isEditor) {
        this.isEditor = isEditor;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

package com.qiyukf.desk.worksheet.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Mutable holder for worksheet form fields. Every boxed or String field starts as null until set,
 * so readers must handle null; only selectedIds starts non-null.
 */
public class WorksheetFormData {

    private Long worksheetId;
    private String subject;
    private String description;
    private String categoryName;
    private String typeCode;
    private String typeName;
    /**
     * Never null: there is no setter, and callers add or remove ids on this same set. A repeated
     * id is stored once.
     */
    private Set<Long> selectedIds = new HashSet<>();
    private Long creatorId;
    private Long timeoutMillis;
    private String priority;
    private Integer status;
    private String nodeId;
    private Long groupId;
    private Long targetId;

    public Long getWorksheetId() {
        return worksheetId;
    }

    public void setWorksheetId(Long worksheetId) {
        this.worksheetId = worksheetId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller are kept.
     */
    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(Long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }
}

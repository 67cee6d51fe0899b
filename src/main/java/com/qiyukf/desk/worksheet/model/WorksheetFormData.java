/*
 * Collects worksheet form values as nullable fields behind plain getters and setters, with no
 * checks or conversions. A null boxed id or priority marks a value not yet set. The follower set
 * is the one exception: it has no setter and is changed in place through its getter.
 */
package com.qiyukf.desk.worksheet.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Mutable holder for worksheet form fields. Every boxed or String field starts as null until set,
 * so readers must handle null; only followerIds starts non-null.
 */
public class WorksheetFormData {

    /**
     * Boxing as Long keeps an unset category distinct from a value of 0; the other Long and
     * Integer fields follow the same rule.
     */
    private Long category;
    private String title;
    private String content;
    private String crmId;
    private String customField;
    private String email;
    /**
     * Created with the object and never replaced, so every call to getFollowerIds returns this
     * same set; duplicate ids collapse in the HashSet.
     */
    private Set<Long> followerIds = new HashSet<>();
    private Long handleGroup;
    private Long holderPlatformId;
    private String mobile;
    private Integer priority;
    private String realname;
    private Long handlePerson;
    private Long templateId;

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public String getCustomField() {
        return customField;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the live set, not a copy, so adding or removing ids here changes this form data
     * directly.
     */
    public Set<Long> getFollowerIds() {
        return followerIds;
    }

    public Long getHandleGroup() {
        return handleGroup;
    }

    public void setHandleGroup(Long handleGroup) {
        this.handleGroup = handleGroup;
    }

    public Long getHolderPlatformId() {
        return holderPlatformId;
    }

    public void setHolderPlatformId(Long holderPlatformId) {
        this.holderPlatformId = holderPlatformId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Long getHandlePerson() {
        return handlePerson;
    }

    public void setHandlePerson(Long handlePerson) {
        this.handlePerson = handlePerson;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }
}

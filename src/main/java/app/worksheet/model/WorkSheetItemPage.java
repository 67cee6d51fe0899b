/*
 * Serializable holder for one page of a work sheet list: type, offset, group id, filter id, sort
 * order, the items currently shown and whether a next button is needed. Each accessor only reads
 * or assigns its field.
 */
package app.worksheet.model;

import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工单请求参数
 */
public class WorkSheetItemPage implements Serializable {

    // 工单类型
    private int type;

    // 分页偏移
    private int offset;

    // 分组ID
    private long groupId;

    // 是否需要下一页按钮
    private boolean isNeedNextBtn;

    // 当前显示的列表
    private ArrayList<WorkSheetItem> items;

    // 筛选器ID
    private int workSheetFilterId;

    // 排序方式
    private String sortBy;

    /**
     * sortBy is a free String with no validation here, and it is null until set.
     */
    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The field is named isNeedNextBtn, but this getter and setNeedNextBtn make the JavaBeans
     * property "needNextBtn". The flag is false until set.
     */
    public boolean isNeedNextBtn() {
        return isNeedNextBtn;
    }

    public void setNeedNextBtn(boolean needNextBtn) {
        isNeedNextBtn = needNextBtn;
    }

    /**
     * items starts as null, unlike the lists in WorkSheetModifyParams. The getter returns the
     * stored list itself, so callers must check for null, and their edits change this page.
     */
    public ArrayList<WorkSheetItem> getItems() {
        return items;
    }

    /**
     * Serializing the page also writes this list, so every WorkSheetItem in it must be
     * serializable or writeObject fails with NotSerializableException.
     */
    public void setItems(ArrayList<WorkSheetItem> items) {
        this.items = items;
    }

    public int getWorkSheetFilterId() {
        return workSheetFilterId;
    }

    public void setWorkSheetFilterId(int workSheetFilterId) {
        this.workSheetFilterId = workSheetFilterId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}

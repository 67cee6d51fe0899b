/*
 * Serializable bundle for forwarding a work sheet: its id, a field id, the selection type, the
 * page it comes from and two lists of TargetItem.
 */
package app.worksheet.model;

import app.transmit.TargetItem;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkSheetTransmitParams implements Serializable {
    // 工单ID
    private long worksheetId;

    // 字段ID
    private int fieldId;

    // 转发列表
    private ArrayList<TargetItem> workSheetTransmitItemList = new ArrayList<>();

    // 选择类型
    private int selectType;

    // 所在页面
    private int fromPage;

    /**
     * Like workSheetTransmitItemList, this list starts empty and has no setter, so it can only be
     * filled through its getter, which returns the list itself.
     */
    private ArrayList<TargetItem> selectWorkSheetTransmitItem = new ArrayList<>();

    public int getFieldId() {
        return fieldId;
    }

    public int getFromPage() {
        return fromPage;
    }

    /**
     * selectType and fromPage are bare ints with no constants in this class, and both default to
     * 0.
     */
    public int getSelectType() {
        return selectType;
    }

    public ArrayList<TargetItem> getSelectWorkSheetTransmitItem() {
        return selectWorkSheetTransmitItem;
    }

    /**
     * Returns the live list, so additions made here are what this object carries. Serializing the
     * object also writes every TargetItem in it, so each one must be serializable.
     */
    public ArrayList<TargetItem> getWorkSheetTransmitItemList() {
        return workSheetTransmitItemList;
    }

    public long getWorksheetId() {
        return worksheetId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setWorksheetId(long worksheetId) {
        this.worksheetId = worksheetId;
    }
}

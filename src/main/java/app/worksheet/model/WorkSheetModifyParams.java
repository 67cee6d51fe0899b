/*
 * Serializable bundle for changing a work sheet's category or category field. It holds the work
 * sheet, field and custom field ids, the last node, the category list, the kind of change and the
 * page it comes from. The two pairs of int constants name the values used for modifyType and
 * fromPage.
 */
package app.worksheet.model;

import com.qiyukf.rpcinterface.response.worksheet.WorkSheetCategory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The MODIFY_TYPE and FROM_PAGE constants share the values 0 and 1, so an int alone cannot say
 * which set it belongs to; keep each in its own field.
 */
public class WorkSheetModifyParams implements Serializable {
    // 工单自定义字段修改类型:类别
    public final static int MODIFY_TYPE_CATEGORY = 0;
    // 工单自定义字段修改类型:类别字段
    public final static int MODIFY_TYPE_CATEGORY_FIELD = 1;
    // 工单详情页
    public final static int FROM_PAGE_WORKSHEET_DETAIL = 0;
    // 工单创建页
    public final static int FROM_PAGE_WORKSHEET_CREATE = 1;

    // 工单ID
    private long worksheetId;

    // 字段ID
    private int fieldId;

    // 自定义字段ID
    private int customFieldId;

    // 最后一级节点
    private long lastNode;

    // 工单类别列表
    private ArrayList<WorkSheetCategory> workSheetCategoryList = new ArrayList<>();

    // 工单类别修改类型
    private int modifyType;

    // 所在页面
    private int fromPage;

    public int getCustomFieldId() {
        return customFieldId;
    }

    public int getFieldId() {
        return fieldId;
    }

    /**
     * fromPage starts at 0, which equals FROM_PAGE_WORKSHEET_DETAIL, so an object whose page is
     * never set reads as coming from the detail page.
     */
    public int getFromPage() {
        return fromPage;
    }

    public long getLastNode() {
        return lastNode;
    }

    /**
     * modifyType likewise defaults to 0, which is MODIFY_TYPE_CATEGORY. The setter accepts any
     * int, including values outside both constants.
     */
    public int getModifyType() {
        return modifyType;
    }

    /**
     * The list starts empty and is returned itself, not copied, so callers can fill it in place;
     * setWorkSheetCategoryList can replace it, even with null.
     */
    public ArrayList<WorkSheetCategory> getWorkSheetCategoryList() {
        return workSheetCategoryList;
    }

    public long getWorksheetId() {
        return worksheetId;
    }

    public void setCustomFieldId(int customFieldId) {
        this.customFieldId = customFieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    public void setLastNode(long lastNode) {
        this.lastNode = lastNode;
    }

    public void setModifyType(int modifyType) {
        this.modifyType = modifyType;
    }

    public void setWorkSheetCategoryList(ArrayList<WorkSheetCategory> workSheetCategoryList) {
        this.workSheetCategoryList = workSheetCategoryList;
    }

    public void setWorksheetId(long worksheetId) {
        this.worksheetId = worksheetId;
    }
}

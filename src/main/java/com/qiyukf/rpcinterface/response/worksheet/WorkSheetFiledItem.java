/*
 * Describes one worksheet field definition (name, type, required flag, prefill, sort order and
 * display bits) as read by Gson and, for most fields, by the app's JsonField mapping. Beyond the
 * accessors, it parses the prefill JSON text into a dropdown id and label, and builds a synthetic
 * item for a given type label. It also classifies the field by its fixed Chinese name, either as
 * basic visitor info or as a worksheet field that additionally needs bit 3 of show.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;

import com.qiyukf.common.util.JsonUtils;

import app.json.JsonField;
import app.json.JsonBean;

public class WorkSheetFiledItem implements JsonBean {

    public static final long serialVersionUID = 1L;

    @SerializedName("candel")
    @JsonField("candel")
    private int candel;
    @SerializedName("category")
    private CategoryBean category;
    @SerializedName("customFieldId")
    @JsonField("customFieldId")
    private int customFieldId;
    @SerializedName("description")
    @JsonField("description")
    private String description;
    @SerializedName("fieldId")
    @JsonField("fieldId")
    private int fieldId;
    @SerializedName("hint")
    private String hint;
    @SerializedName("id")
    @JsonField("id")
    private int id;
    @SerializedName("isDefault")
    @JsonField("isDefault")
    private int isDefault;
    @SerializedName("name")
    @JsonField("name")
    private String name;
    /**
     * Unlike in AssociatedUserItemEntry, the pinyin here is taken as given from the data, not
     * computed.
     */
    @SerializedName("pinyin")
    @JsonField("pinyin")
    private String pinyin;
    @SerializedName("prefill")
    @JsonField("prefill")
    private String prefill;
    @SerializedName("required")
    @JsonField("required")
    private int required;
    /**
     * Bit field tested by isWorkSheetField; no other bits are read in this class.
     */
    @SerializedName("show")
    private int show;
    @SerializedName("sort")
    @JsonField("sort")
    private int sort;
    @SerializedName("staffVisible")
    private int staffVisible;
    @SerializedName("status")
    @JsonField("status")
    private int status;
    @SerializedName("system")
    private int system;
    @SerializedName("type")
    @JsonField("type")
    private int type;
    @SerializedName("typename")
    @JsonField("typename")
    private String typename;
    @SerializedName("value")
    @JsonField("value")
    private String value;

    /**
     * Creates an item with no ids, only a type of 897577 and the given text as both name and
     * typename; every other field keeps its default of 0 or null.
     */
    public static WorkSheetFiledItem getTypeWorkSheet(String name) {
        WorkSheetFiledItem workSheetFiledItem = new WorkSheetFiledItem();
        workSheetFiledItem.setType(897577);
        workSheetFiledItem.setName(name);
        workSheetFiledItem.setTypename(name);
        return workSheetFiledItem;
    }

    public int getCandel() {
        return candel;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public int getCustomFieldId() {
        return customFieldId;
    }

    public String getDescription() {
        return description;
    }

    public int getFieldId() {
        return fieldId;
    }

    public String getHint() {
        return hint;
    }

    public int getId() {
        return id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPrefill() {
        return prefill;
    }

    /**
     * 获取分类下拉的id
     */
    public long getPrefillId() {
        // prefill is expected to hold JSON object text. For example, {"id":12,"value":"Urgent"}
        // gives getPrefillId 12 and getPrefillName "Urgent", while a null or empty prefill gives 0
        // and an empty string.
        if (!TextUtils.isEmpty(prefill)) {
            return JsonUtils.getLong(JsonUtils.parse(prefill), "id");
        }
        return 0L;
    }

    /**
     * 获取分类下拉的名字
     */
    public String getPrefillName() {
        // Reads the value key from the same prefill object that getPrefillId reads id from,
        // parsing the text again on each call.
        if (!TextUtils.isEmpty(prefill)) {
            return JsonUtils.getString(JsonUtils.parse(prefill), "value");
        }
        return "";
    }

    public int getRequired() {
        return required;
    }

    public int getShow() {
        return show;
    }

    public int getSort() {
        return sort;
    }

    public int getStaffVisible() {
        return staffVisible;
    }

    public int getStatus() {
        return status;
    }

    public int getSystem() {
        return system;
    }

    public int getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public String getValue() {
        return value;
    }

    /**
     * 基本信息
     */
    public boolean isBasisField() {
        // True for exactly five names: name, email, address, mobile and visitor note. Matching is
        // an exact string comparison, and a null name returns false.
        return "姓名".equals(getName()) || "邮箱".equals(getName()) ||
                "地址".equals(getName()) || "手机".equals(getName()) || "访客备注".equals(getName());
    }

    /**
     * 工单字段：排除固定的系统字段，并要求 show 的 0000 1000 位
     */
    public boolean isWorkSheetField() {
        // Ten names are excluded, and a null name passes these checks because equals(null) is
        // false. The mask keeps only bit 3, so show = 12 (binary 1100) qualifies and show = 4 does
        // not; the shift does not change the zero test.
        return !"评级".equals(name)&&!"标签".equals(name)&&!"负责人".equals(name)&& !"等级".equals(name)&&
                !"创建时间".equals(name)&& !"更新时间".equals(name)&& !"首次会话时间".equals(name)&&
                !"最后一次会话时间".equals(name)&& !"首次电话联系时间".equals(name)&& !"最后一次电话联系时间".equals(name)
                && ((show & 8) >> 3) != 0;
    }

    public void setCandel(int candel) {
        this.candel = candel;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public void setCustomFieldId(int customFieldId) {
        this.customFieldId = customFieldId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPrefill(String prefill) {
        this.prefill = prefill;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStaffVisible(int staffVisible) {
        this.staffVisible = staffVisible;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

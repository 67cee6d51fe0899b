/*
 * Describes one template in a list that is grouped and sorted by spelling. getPinyin converts the
 * name to upper-case pinyin once and caches the result in a field. getFirstLetter takes that
 * value's first character as the group letter, and compareTo orders entries by the same pinyin,
 * with empty ones placed last.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.rpcmodeinterface.IPinnedEntry;

import java.io.Serializable;

import app.util.PinyinUtils;

@SuppressWarnings("unused")
public class WorkSheetTemplateItem implements Serializable, IPinnedEntry<WorkSheetTemplateItem> {
    public static final long serialVersionUID = 1L;

    @SerializedName("autoFlow")
    private int autoFlow;

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    /**
     * Carries no key annotation; null means getPinyin has not filled it yet.
     */
    private String pinyin;


    public void setAutoFlow(int autoFlow) {
        this.autoFlow = autoFlow;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAutoFlow() {
        return autoFlow;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPinyin() {
        // An empty name stores "", so the null check below skips the conversion.
        if (TextUtils.isEmpty(name)) {
            pinyin = "";
        }
        if (pinyin == null) {
            pinyin = PinyinUtils.toPinyin(name).toUpperCase();
        }
        return pinyin;
    }

    @Override
    public String getFirstLetter() {
        String pinyin = getPinyin();
        // Entries without pinyin fall into the "#" group; otherwise a pinyin of "ABC" gives "A".
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }

        return pinyin.substring(0, 1);
    }

    @Override
    public int compareTo(WorkSheetTemplateItem another) {
        // An entry with empty pinyin is ranked after the others; two such entries are equal.
        if (TextUtils.isEmpty(another.getPinyin())) {
            return getPinyin().isEmpty() ? 0 : -1;
        }
        if (getPinyin().isEmpty()) {
            return 1;
        }
        // Both sides are already upper-cased by getPinyin, so this plain String comparison is not
        // affected by the case of the name.
        return getPinyin().compareTo(another.getPinyin());
    }
}

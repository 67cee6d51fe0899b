/*
 * A row for the target pick lists: either a section title or an entry with a numeric id, a string
 * id, a display name and pinyin. Items sort by name.
 */
package app.transmit;

import java.io.Serializable;

public class TargetItem implements java.io.Serializable, Comparable {
    private boolean isTitle;
    private boolean isSelect;
    private long id;
    private String name;
    private String pinyin;
    private String strId;
    private long holderPlatformId;
    /**
     * The type is Serializable so the whole item can still be serialized when this field is set.
     */
    private Serializable rawId;

    public TargetItem(boolean isTitle, long id, String name, String pinyin) {
        this.isTitle = isTitle;
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
    }

    @Override
    public int compareTo(Object obj) {
        // Nulls sort first. Two null names compare equal, and a null name on this side returns -1.
        // A null name, or a null obj, only on the other side returns 1. Non-null names use
        // String.compareTo, which orders by UTF-16 code unit rather than by pinyin. Any argument
        // that is not a TargetItem throws ClassCastException.
        if ((obj == null || ((TargetItem) obj).name == null) && this.name == null) {
            return 0;
        } else if (obj != null && ((TargetItem) obj).name != null) {
            if (this.name != null) {
                return this.name.compareTo(((TargetItem) obj).name);
            } else {
                return -1;
            }
        } else {
            return 1;
        }
    }

    public long getHolderPlatformId() {
        return holderPlatformId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public Serializable getRawId() {
        return rawId;
    }

    public String getStrId() {
        return strId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setHolderPlatformId(long holderPlatformId) {
        this.holderPlatformId = holderPlatformId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRawId(Serializable rawId) {
        this.rawId = rawId;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }
}

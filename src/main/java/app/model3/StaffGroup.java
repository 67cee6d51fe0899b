/*
 * Holds a staff group's id, name, pinyin and staff count, each bound by @JsonField to the
 * same-named JSON key, with plain getters and setters. The id is a long, and unset strings stay
 * null while unset numbers stay 0.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

public class StaffGroup implements JsonBean {

    @JsonField(value = "id")
    private long id;

    @JsonField(value = "name")
    private String name;

    @JsonField(value = "pinyin")
    private String pinyin;

    @JsonField(value = "staffCount")
    private int staffCount;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getStaffCount() {
        return staffCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }
}

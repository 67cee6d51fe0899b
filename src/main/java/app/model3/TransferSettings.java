/*
 * Holds transfer options read from JSON: target groups from "kefuGroup", staff members from
 * "kefu", and the transferRemarkRequired value as an int, all exposed through getters only.
 */
package app.model3;

import java.util.List;

import app.json.JsonBean;
import app.json.JsonField;

public class TransferSettings implements JsonBean {
    @JsonField("kefuGroup")
    private List<TransferGroup> groupList;
    @JsonField("kefu")
    private List<StaffMember> kefuList;
    @JsonField("transferRemarkRequired")
    private int transferRemarkRequired;

    public List<TransferGroup> getGroupList() {
        return this.groupList;
    }

    public List<StaffMember> getKefuList() {
        return this.kefuList;
    }

    public int getTransferRemarkRequired() {
        return this.transferRemarkRequired;
    }
}

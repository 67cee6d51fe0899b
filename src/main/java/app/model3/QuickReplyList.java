/*
 * JSON wrapper holding the quick reply list read from the "list" key; getList returns the stored
 * reference, which may be null.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

import java.util.List;

public class QuickReplyList implements JsonBean {

    @JsonField("list")
    private List<QuickReply> list;

    public List<QuickReply> getList() {
        return list;
    }

    public void setList(List<QuickReply> list) {
        this.list = list;
    }
}

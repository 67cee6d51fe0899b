package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * The consultation category of a session ("category"): id, name, parent id and the path of names.
 */
public class SessionCategory implements JsonBean {

    @JsonField(value = "id")
    private long id;

    @JsonField(value = "name")
    private String name;

    @JsonField(value = "parent")
    private long parent;

    @JsonField(value = "path")
    private String path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }
}

package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * A quick-reply category (/api/reply/category/list/get).
 */
public class PhraseCategory implements JsonBean {

    @JsonField("id")
    private long id;
    @JsonField("name")
    private String name;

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
}

package app.filter;

import java.io.Serializable;

/**
 * What a category picker starts from: the page it was opened from and the id of the category
 * selected so far (its last node; 0 for none).
 */
public class CategoryFilterParam implements Serializable {
    private final long lastNode;

    public CategoryFilterParam(int fromPage, long lastNode) {
        this.lastNode = lastNode;
    }

    public long getLastNode() {
        return lastNode;
    }
}

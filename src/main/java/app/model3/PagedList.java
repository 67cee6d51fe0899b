/*
 * Holds one page of CardItem results plus a total count, both filled through setters.
 */
package app.model3;

import java.util.List;

import app.json.JsonBean;

public class PagedList implements JsonBean {
    private List<CardItem> list;
    private int total;

    public List<CardItem> getList() {
        return this.list;
    }

    public int getTotal() {
        return this.total;
    }

    /**
     * Compares only its two arguments, not the stored total; first 20 and total 20 return true.
     */
    public boolean hasMore(int first, int total) {
        return total >= first;
    }

    public void setList(List<CardItem> v) {
        this.list = v;
    }

    public void setTotal(int v) {
        this.total = v;
    }
}

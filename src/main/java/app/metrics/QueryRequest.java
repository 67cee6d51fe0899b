/*
 * Carries the paging, filter and sort parameters of a metrics query as a JSON bean, with a getter
 * and setter per field. Lists start as empty ArrayLists and the sort strings as empty strings, so
 * a fresh request returns no null until a setter is given one. limit and offset default to 0.
 */
package app.metrics;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonBean;
import app.json.JsonField;

public class QueryRequest implements JsonBean {
    @JsonField("selectedItems")
    private List<Integer> selectedItems = new ArrayList<>();

    @JsonField("limit")
    private int limit;

    @JsonField("offset")
    private int offset;

    @JsonField("onlineStatus")
    private List<Integer> onlineStatus = new ArrayList<>();

    @JsonField("monitorItem")
    private List<Integer> monitorItem = new ArrayList<>();

    @JsonField("sortBy")
    private String sortBy = "";

    @JsonField("orderBy")
    private String orderBy = "";

    public int getLimit() {
        return limit;
    }

    public List<Integer> getMonitorItem() {
        return monitorItem;
    }

    public int getOffset() {
        return offset;
    }

    public List<Integer> getOnlineStatus() {
        return onlineStatus;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * Returns the stored list itself, so adding to it changes this request.
     */
    public List<Integer> getSelectedItems() {
        return selectedItems;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMonitorItem(List<Integer> monitorItem) {
        this.monitorItem = monitorItem;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnlineStatus(List<Integer> onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Stores the given reference as is; a null argument replaces the empty default with null.
     */
    public void setSelectedItems(List<Integer> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }
}

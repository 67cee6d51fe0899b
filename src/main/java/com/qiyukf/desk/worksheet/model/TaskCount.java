/*
 * Holds committed and pending integer counts, bound from JSON under the same keys, with setters so
 * callers can change either count after parsing.
 */
package com.qiyukf.desk.worksheet.model;

import app.json.JsonBean;
import app.json.JsonField;

public class TaskCount implements JsonBean {

    @JsonField("committed")
    private int committed;

    @JsonField("pending")
    private int pending;

    public int getCommitted() {
        return committed;
    }

    public int getPending() {
        return pending;
    }

    public void setCommitted(int committed) {
        this.committed = committed;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }
}

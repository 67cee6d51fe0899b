package app.metrics;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * One visitor source and its session count (/chat/api/statistics/sessionFrom).
 */
public class StatItem implements JsonBean {

    @JsonField("from")
    private String from;
    @JsonField("amount")
    private int amount;

    public String getFrom() {
        return from;
    }

    public int getAmount() {
        return amount;
    }
}

/*
 * Models a logistics card: a label, a title object, one action, and a list of tracking entries.
 * Each entry pairs a logistic description with a timestamp string. The action carries a name and a
 * target, and the title wraps a single label.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 物流详情样式卡片
 */
@CommandName("order_logistic")
public class OrderLogisticCard extends BaseCard {

    @FieldAlias("action")
    private OrderLogisticAction action;

    @FieldAlias("label")
    private String label;

    /**
     * Entries stay in the order they were received; nothing here sorts them by timestamp.
     */
    @FieldAlias("list")
    private List<LogisticItem> logisticList;

    /**
     * Unlike most cards, the title here is a nested object with its own label, not a plain string.
     */
    @FieldAlias("title")
    private OrderLogisticTitle title;

    public OrderLogisticAction getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public List<LogisticItem> getLogisticList() {
        return logisticList;
    }

    public OrderLogisticTitle getTitle() {
        return title;
    }

    public static class LogisticItem implements JsonModel {

        @FieldAlias("logistic")
        private String logistic;

        /**
         * Held as a string, so any formatting or parsing is left to the reader.
         */
        @FieldAlias("timestamp")
        private String timestamp;

        public String getLogistic() {
            return logistic;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }

    /**
     * The action holds only a name and a target, with no type or params.
     */
    public static class OrderLogisticAction implements JsonModel {
        @FieldAlias("p_name")
        private String p_name;
        @FieldAlias("target")
        private String target;

        public String getP_name() {
            return p_name;
        }

        public String getTarget() {
            return target;
        }
    }

    public static class OrderLogisticTitle implements JsonModel {

        @FieldAlias("label")
        private String label;

        public String getLabel() {
            return label;
        }
    }
}

/*
 * Models an order-status card made of a label, a title and a list of actions. Each action carries
 * params, a target and a valid-operation string. All of these are plain strings read through
 * getters.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 订单状态样式卡片
 */
@CommandName("order_status")
public class OrderStatusCard extends BaseCard {

    /**
     * Bound under the alias "list", while the field and its getter use the name actionList.
     */
    @FieldAlias("list")
    private List<OrderStatusAction> actionList;

    @FieldAlias("label")
    private String label;

    @FieldAlias("title")
    private String title;

    public List<OrderStatusAction> getActionList() {
        return actionList;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    /**
     * valid_operation is exposed as a raw string; no check of its content is made here.
     */
    public static class OrderStatusAction implements JsonModel {
        @FieldAlias("params")
        private String params;
        @FieldAlias("target")
        private String target;
        @FieldAlias("valid_operation")
        private String valid_operation;

        public String getParams() {
            return params;
        }

        public String getTarget() {
            return target;
        }

        public String getValid_operation() {
            return valid_operation;
        }
    }
}

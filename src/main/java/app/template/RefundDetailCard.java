/*
 * Models an after-sales card with a label, a state object and a list of extra strings. The state
 * pairs a name with a type, and both stay plain strings.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 售后信息样式卡片
 */
@CommandName("refund_detail")
public class RefundDetailCard extends BaseCard {

    /**
     * Bound under "list"; each entry is a bare string with no further structure.
     */
    @FieldAlias("list")
    private List<String> extraList;

    @FieldAlias("label")
    private String label;

    @FieldAlias("state")
    private RefundState state;

    public List<String> getExtraList() {
        return extraList;
    }

    public String getLabel() {
        return label;
    }

    public RefundState getState() {
        return state;
    }

    /**
     * Separates name and type so readers can branch on type while showing name.
     */
    public static class RefundState implements JsonModel {

        @FieldAlias("name")
        private String name;

        @FieldAlias("type")
        private String type;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}

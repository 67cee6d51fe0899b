/*
 * Models a template card that shows a label above a list of actions. Each action carries a name,
 * parameters, a target and a type. Fields are bound through their FieldAlias names, and the class
 * exposes only getters, so it is read-only once it has been populated.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 操作列表样式卡片
 */
@CommandName("action_list")
public class ActionListCard extends BaseCard {

    /**
     * Bound under the alias "list", although the field is named actionList.
     */
    @FieldAlias("list")
    private List<ActionItem> actionList;

    @FieldAlias("label")
    private String label;

    public List<ActionItem> getActionList() {
        return actionList;
    }

    public String getLabel() {
        return label;
    }

    /**
     * One action entry. Its four strings are held exactly as received, and nothing here interprets
     * type or target.
     */
    public static class ActionItem implements JsonModel {
        @FieldAlias("p_name")
        private String p_name;
        @FieldAlias("params")
        private String params;
        @FieldAlias("target")
        private String target;
        @FieldAlias("type")
        private String type;

        public String getP_name() {
            return p_name;
        }

        public String getParams() {
            return params;
        }

        public String getTarget() {
            return target;
        }

        public String getType() {
            return type;
        }
    }
}

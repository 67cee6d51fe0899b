/*
 * Models a custom-layout card: a label, an optional card-level action, and a list of groups. Each
 * group holds an optional action and a grid of text or image cells, kept as a list of rows where
 * each row is a list of cells. Cells carry alignment, colour, type, value and a bit mask of style
 * flags that hasFlag tests. The detail view card reuses the group and cell types.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 自定义卡片布局样式卡片
 */
@CommandName("card_layout")
public class CardLayoutCard extends BaseCard {

    @FieldAlias("action")
    private CardLayoutAction action;

    @FieldAlias("list")
    private List<CardLayoutGroup> groupList;

    @FieldAlias("label")
    private String label;

    public CardLayoutAction getAction() {
        return action;
    }

    public List<CardLayoutGroup> getGroupList() {
        return groupList;
    }

    public String getLabel() {
        return label;
    }

    /**
     * An action's type string is compared against the constants below, and it uses label, params,
     * target and title as that type needs them.
     */
    public static class CardLayoutAction implements JsonModel {

        public static final String TYPE_URL = "url";
        /**
         * The constant is named TYPE_MSG, but its wire value is "block"; StaticUnionCard compares
         * against this value to recognise buttons.
         */
        public static final String TYPE_MSG = "block";
        public static final String TYPE_FLOAT = "float";

        @FieldAlias("label")
        private String label;

        @FieldAlias("params")
        private String params;

        @FieldAlias("target")
        private String target;

        @FieldAlias("title")
        private String title;

        @FieldAlias("type")
        private String type;

        public String getLabel() {
            return label;
        }

        public String getParams() {
            return params;
        }

        public String getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    public static class CardLayoutGroup implements JsonModel {

        @FieldAlias("action")
        private CardLayoutAction action;

        /**
         * Rows are outer list entries, and cells within a row are inner list entries; either level
         * may be absent if the data omits it.
         */
        @FieldAlias("list")
        private List<List<CardLayoutText>> list;

        public CardLayoutAction getAction() {
            return action;
        }

        public List<List<CardLayoutText>> getList() {
            return list;
        }
    }

    public static class CardLayoutText implements JsonModel {

        /**
         * Compare a cell's type against these; align uses the ALIGN_ strings.
         */
        public static final String TYPE_IMG = "image";
        public static final String TYPE_TEXT = "text";

        public static final String ALIGN_LEFT = "left";
        public static final String ALIGN_CENTER = "center";
        public static final String ALIGN_RIGHT = "right";

        /**
         * Each style flag takes its own bit (1, 2, 4 and 8), so any of them can be combined by OR
         * in the flag field.
         */
        public static final int FLAG_BOLD = 1;
        public static final int FLAG_ITALIC = 1 << 1;
        public static final int FLAG_UNDERLINE = 1 << 2;
        public static final int FLAG_SINGLE_LINE = 1 << 3;

        @FieldAlias("align")
        private String align;

        @FieldAlias("color")
        private String color;

        @FieldAlias("flag")
        private int flag;

        @FieldAlias("type")
        private String type;

        @FieldAlias("value")
        private String value;

        public String getAlign() {
            return align;
        }

        public String getColor() {
            return color;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        /**
         * The parameter shadows the field, so this.flag is the stored mask. A stored flag of 5
         * (bold and underline) gives false for FLAG_ITALIC (5 & 2 = 0) and true for FLAG_UNDERLINE
         * (5 & 4 = 4). A combined mask is true if any one of its bits is set, and 0 always gives
         * false.
         */
        public boolean hasFlag(int flag) {
            return (flag & this.flag) != 0;
        }
    }
}

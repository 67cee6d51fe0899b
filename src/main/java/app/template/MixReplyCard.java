/*
 * Models a mixed-reply card made of a label and a list of question entries. Each entry carries a
 * label, params, style, target and type, all held as strings. The class only exposes getters, so
 * it is read-only after population.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 混合回复样式卡片
 */
@CommandName("mix_reply")
public class MixReplyCard extends BaseCard {

    @FieldAlias("label")
    private String label;

    /**
     * Bound under the alias "list", while the field and its getter use the name questions.
     */
    @FieldAlias("list")
    private List<MixReplyQuestion> questions;

    public String getLabel() {
        return label;
    }

    public List<MixReplyQuestion> getQuestions() {
        return questions;
    }

    /**
     * One selectable question. Its strings are returned unchanged, and style and type are not
     * interpreted here.
     */
    public static class MixReplyQuestion implements JsonModel {
        @FieldAlias("label")
        private String label;
        @FieldAlias("params")
        private String params;
        @FieldAlias("style")
        private String style;
        @FieldAlias("target")
        private String target;
        @FieldAlias("type")
        private String type;

        public String getLabel() {
            return label;
        }

        public String getParams() {
            return params;
        }

        public String getStyle() {
            return style;
        }

        public String getTarget() {
            return target;
        }

        public String getType() {
            return type;
        }
    }
}

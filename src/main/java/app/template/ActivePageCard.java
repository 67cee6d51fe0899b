/*
 * Models an activity-page card made of text content, an image string and one action. The action
 * pairs a label with a URL. The class offers only getters over the aliased fields.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;

/**
 * 活动页样式卡片
 */
@CommandName("active_page")
public class ActivePageCard extends BaseCard {
    @FieldAlias("action")
    private ActivePageAction action;

    @FieldAlias("content")
    private String content;

    @FieldAlias("img")
    private String img;

    public ActivePageAction getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    /**
     * The nested action is a plain label-and-URL pair, and no check is made on the URL string.
     */
    public static class ActivePageAction implements JsonModel {
        @FieldAlias("label")
        private String label;
        @FieldAlias("url")
        private String url;

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }
}

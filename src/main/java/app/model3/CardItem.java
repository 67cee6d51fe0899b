package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * A material card of a session (page, service or social card) as the material lists return it;
 * sent to the visitor as a card message.
 */
public class CardItem implements JsonBean {

    @JsonField("id")
    private String id;
    @JsonField("title")
    private String title;
    @JsonField("name")
    private String name;
    @JsonField("image")
    private String image;
    @JsonField("cover")
    private String cover;
    @JsonField("pageDesc")
    private String pageDesc;
    @JsonField("pageId")
    private String pageId;
    @JsonField("pageUrl")
    private String pageUrl;
    @JsonField("createTime")
    private long createTime;
    @JsonField("ext")
    private Ext ext;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCover() {
        return cover;
    }

    public String getPageDesc() {
        return pageDesc;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Ext getExt() {
        return ext;
    }

    public static class Ext implements JsonBean {
        @JsonField("socialCardExt")
        private SocialCardExt socialCardExt;

        public SocialCardExt getSocialCardExt() {
            return socialCardExt;
        }
    }

    public static class SocialCardExt implements JsonBean {
        @JsonField("cardType")
        private int cardType;

        public int getCardType() {
            return cardType;
        }
    }
}

/*
 * JSON bean for one quick reply entry. Identity is the id alone: equals and hashCode ignore every
 * other field, so replies with the same id collapse into one in sets and maps. matchKeyword and
 * contentSimple carry no @JsonField annotation and are set locally through their setters.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

public class QuickReply implements JsonBean {
    @JsonField("id")
    private long id;
    @JsonField("categoryId")
    private long categoryId;
    @JsonField("keyword")
    private String keyword;
    @JsonField("content")
    private String content;
    @JsonField("isContentRich")
    private int isContentRich;
    @JsonField("type")
    private long type;
    //是否正好匹配了关键字
    private boolean matchKeyword = false;

    //预览文字
    private String contentSimple;

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QuickReply) {
            return ((QuickReply) obj).id == this.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones; for id 0x100000002 that is 1 ^ 2 = 3. Equal
        // ids give equal hashes, matching equals.
        return (int) (id ^ (id >>> 32));
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getContentSimple() {
        return contentSimple;
    }

    public String getContent() {
        return content;
    }

    public int getIsContentRich() {
        return isContentRich;
    }

    public boolean isContentRich() {
        // Any positive flag means rich content: 1 or 2 give true, while 0 or -1 give false.
        return isContentRich > 0 ? true : false;
    }

    public long getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setContentSimple(String contentSimple) {
        this.contentSimple = contentSimple;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsContentRich(int isContentRich) {
        this.isContentRich = isContentRich;
    }

    public void setType(long type) {
        this.type = type;
    }

    public boolean isMatchKeyword() {
        return matchKeyword;
    }

    public void setMatchKeyword(boolean matchKeyword) {
        this.matchKeyword = matchKeyword;
    }
}

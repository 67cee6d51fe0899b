/*
 * Describes one sticker category by name, cover URL, emoji type and sticker list. The sticker list
 * is transient, so serializing keeps only name, URL and type, and a deserialized copy has a null
 * list, which getCount and hasStickers treat as empty. Equality and hash code use the name alone.
 */
package com.qiyukf.uikit.session.emoji;

import com.qiyukf.unicorn.g.StickerCategoryInfo;

import java.io.Serializable;
import java.util.List;

public class StickerCategory implements Serializable {
    private static final long serialVersionUID = -81692490861539040L;
    private String name;
    private String url;
    private int emojiType;
    /**
     * Not serialized, so this is null after deserialization.
     */
    private transient List<StickerCategoryInfo.Sticker> stickers;

    public StickerCategory(String name, String url, List<StickerCategoryInfo.Sticker> stickers, int emojiType) {
        this.name = name;
        this.url = url;
        this.stickers = stickers;
        this.emojiType = emojiType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof StickerCategory)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        StickerCategory other = (StickerCategory) obj;
        // Two categories with the same name are equal even if their URL, type or stickers differ,
        // which matches hashCode using only the name.
        return other.getName().equals(this.getName());
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public List<StickerCategoryInfo.Sticker> getStickers() {
        return this.stickers;
    }

    public int getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(int emojiType) {
        this.emojiType = emojiType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        // A null or empty list both count as zero stickers.
        if (stickers == null || stickers.isEmpty()) {
            return 0;
        }
        return stickers.size();
    }

    public boolean hasStickers() {
        return stickers != null && stickers.size() > 0;
    }
}

/*
 * Represents a knowledge-base document entry read by Gson and exposed through IKnowledgeModel for
 * list display, with its HTML content turned into a one-line plain-text preview.
 */
package com.qiyukf.rpcinterface.response.knowledge;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocumentModel implements IKnowledgeModel, Serializable {
    @SerializedName("category")
    public String category;
    @SerializedName("categoryId")
    public Long categoryId;
    @SerializedName("content")
    public String content;
    @SerializedName("id")
    public Long id;
    @SerializedName("name")
    public String name;
    @SerializedName("picUrl")
    public String picUrl;
    @SerializedName("pointStatus")
    public int pointStatus;

    @Override
    public long getId() {
        // Unboxes the Long id, so a document whose JSON lacks id throws NullPointerException here.
        return id;
    }

    @Override
    public String getImageUrl() {
        return picUrl;
    }

    @Override
    public String getShowCategory() {
        return category;
    }

    @Override
    public String getShowContent() {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Image tags are replaced by a picture placeholder before Html.fromHtml strips the
        // remaining markup, and newlines then become spaces so the preview fits on one line. Only
        // all-lowercase or all-uppercase img tags followed by whitespace match.
        return Html.fromHtml(content.replaceAll("<(img|IMG)\\s+([^>]*)>", "[图片]")).toString().replace("\n", " ");
    }

    @Override
    public String getShowTitle() {
        return name;
    }

    @Override
    public int getType() {
        return KNOWLEDGE_PAGE_TYPE_DOCUMENT;
    }
}

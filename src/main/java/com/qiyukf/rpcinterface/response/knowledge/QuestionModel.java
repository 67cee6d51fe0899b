/*
 * Represents a knowledge-base question entry read by Gson and exposed through IKnowledgeModel,
 * with its answer turned into a one-line plain-text preview.
 */
package com.qiyukf.rpcinterface.response.knowledge;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionModel implements Serializable, IKnowledgeModel {

    @SerializedName("answer")
    public String answer;

    @SerializedName("category")
    public String category;

    @SerializedName("categoryId")
    public Long categoryId;

    @SerializedName("id")
    public Long id;

    @SerializedName("isAnswerRich")
    public int isAnswerRich;

    @SerializedName("name")
    public String name;

    @SerializedName("picUrl")
    public String picUrl;

    @SerializedName("questionStatus")
    public int questionStatus;

    @Override
    public long getId() {
        // Unboxes the Long id, so a question whose JSON lacks id throws NullPointerException here.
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
        if (TextUtils.isEmpty(answer)) {
            return "";
        }
        // Uses the same rendering as DocumentModel, applied to answer: img tags become a picture
        // placeholder, Html.fromHtml removes the other markup, and newlines become spaces.
        return Html.fromHtml(answer.replaceAll("<(img|IMG)\\s+([^>]*)>", "[图片]")).toString().replace("\n", " ");
    }

    @Override
    public String getShowTitle() {
        return name;
    }

    @Override
    public int getType() {
        return KNOWLEDGE_PAGE_TYPE_QUESTION;
    }
}

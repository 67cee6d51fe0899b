/*
 * Holds a knowledge entry's detail as mapped by Gson and flattens it into the ordered rows of the
 * detail list, always with the head row first.
 */
package com.qiyukf.rpcinterface.response.knowledge;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class KnowledgeDetailModel implements Serializable {
    @SerializedName("answer")
    public String answer;
    @SerializedName("category")
    public String category;
    @SerializedName("categoryId")
    public Long categoryId;
    @SerializedName("channelAnswer")
    public ArrayList<ChannelAnswer> channelAnswer;
    @SerializedName("content")
    public String content;
    @SerializedName("effectiveTime")
    public long effectiveTime;
    @SerializedName("failureTime")
    public long failureTime;
    @SerializedName("id")
    public long id;
    @SerializedName("internalAnswer")
    public String internalAnswer;
    @SerializedName("standard")
    public String standard;
    @SerializedName("title")
    public String title;

    /**
     * Document pages get a head row built from title, then one document row if content is
     * non-empty.
     */
    public ArrayList<IKnowledgeDetailItem> generateDocumentDataList() {
        ArrayList<IKnowledgeDetailItem> items = new ArrayList<>();
        items.add(KnowledgeDetailHead.parse(this, false));
        if (!TextUtils.isEmpty(this.content)) {
            items.add(KnowledgeDetailItem.parseDocument(this.content));
        }
        return items;
    }

    /**
     * Question pages get a head row built from standard, then the default answer, then one rule
     * row per channel answer that has rules, then the assist answer. The emptiness checks matter
     * because the single-row factories return null for empty text, and that null would otherwise
     * enter the list.
     */
    public ArrayList<IKnowledgeDetailItem> generateQuestionDataList(HashMap<Integer, String> terminalNames) {
        ArrayList<IKnowledgeDetailItem> items = new ArrayList<>();
        items.add(KnowledgeDetailHead.parse(this, true));
        if (!TextUtils.isEmpty(this.answer)) {
            items.add(KnowledgeDetailItem.parseDefault(this.answer));
        }
        ArrayList<ChannelAnswer> channelAnswers = this.channelAnswer;
        if (channelAnswers != null) {
            items.addAll(KnowledgeDetailItem.parseRuleItems(channelAnswers, terminalNames));
        }
        if (!TextUtils.isEmpty(this.internalAnswer)) {
            items.add(KnowledgeDetailItem.parseAssist(this.internalAnswer));
        }
        return items;
    }
}

/*
 * Pairs an answer text with the rules that select it. KnowledgeDetailItem titles each answer from
 * its first rule only.
 */
package com.qiyukf.rpcinterface.response.knowledge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelAnswer implements Serializable {
    @SerializedName("answer")
    public String answer;
    @SerializedName("ruleList")
    public ArrayList<ChannelRule> ruleList;

    /**
     * The format of ruleDesc depends on ruleType. KnowledgeDetailItem.getRuleTitle parses it, as
     * JSON for types 0, 2 and 4.
     */
    static class ChannelRule implements Serializable {
        @SerializedName("ruleDesc")
        public String ruleDesc;
        @SerializedName("ruleType")
        public int ruleType;
    }
}

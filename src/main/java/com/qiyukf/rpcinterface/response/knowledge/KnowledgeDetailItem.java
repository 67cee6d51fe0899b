/*
 * Turns parts of a KnowledgeDetailModel into answer rows for the detail list. Each static factory
 * builds one kind of row, setting its tag, title, content and whether a send action is shown.
 * Default and rule rows set showSend, while assist and document rows leave it false. Rule rows get
 * their titles from getRuleTitle, which renders the first rule's ruleDesc into a label, using
 * terminalNames for channel names. The single-row factories return null on empty text.
 */
package com.qiyukf.rpcinterface.response.knowledge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import util2.TimeUtil;

public class KnowledgeDetailItem implements IKnowledgeDetailItem, Serializable {
    public String content;
    public String tag;
    public String title;
    public int type;
    public boolean showSend = false;

    /**
     * Dispatches on ruleType 0 to 4 through nested inequality tests, so type 0 is handled in the
     * outermost else at the end and type 1 just above it. Any other type gives an empty title. The
     * shared index counter walks whichever JSON array the chosen branch parses.
     */
    private static String getRuleTitle(ChannelAnswer.ChannelRule channelRule, HashMap<Integer, String> terminalNames) {
        int ruleType = channelRule.ruleType;
        int index = 0;
        if (ruleType != 0) {
            if (ruleType != 1) {
                if (ruleType != 2) {
                    if (ruleType != 3) {
                        if (ruleType != 4) {
                            return "";
                        }
                        // Type 4: ruleDesc is a JSON array of strings joined with slashes, so
                        // ["a","b"] gives the keyword label followed by =a/b. An empty array gives
                        // the bare label.
                        StringBuilder keywords = new StringBuilder();
                        JSONArray keywordArray = JSON.parseArray(channelRule.ruleDesc);
                        while (index < keywordArray.size()) {
                            String keyword = keywordArray.getString(index);
                            if (index != 0) {
                                keywords.append("/");
                            }
                            keywords.append(keyword);
                            index++;
                        }
                        if (!TextUtils.isEmpty(keywords)) {
                            return "精准关键词=" + keywords;
                        }
                        return "精准关键词";
                    } else if (!TextUtils.isEmpty(channelRule.ruleDesc)) {
                        int round = Integer.parseInt(channelRule.ruleDesc);
                        StringBuilder roundTitle = new StringBuilder();
                        roundTitle.append("多轮咨询");
                        roundTitle.append(round >= 3 ? "=第3次及以上咨询" : "=第" + round + "次咨询");
                        return roundTitle.toString();
                    } else {
                        return "多轮咨询";
                    }
                } else {
                    // Type 2: ruleDesc is a JSON array of objects whose name values are joined
                    // with slashes. An empty array gives the bare label.
                    StringBuilder labels = new StringBuilder();
                    JSONArray labelArray = JSON.parseArray(channelRule.ruleDesc);
                    while (index < labelArray.size()) {
                        JSONObject label = labelArray.getJSONObject(index);
                        if (index != 0) {
                            labels.append("/");
                        }
                        labels.append(label.getString("name"));
                        index++;
                    }
                    if (!TextUtils.isEmpty(labels)) {
                        return "客户标签=" + labels;
                    }
                    return "客户标签";
                }
            } else {
                // ruleDesc is "start,end", two numbers passed to TimeUtil.formatMillis. Any other
                // number of parts gives the bare label, and non-numeric parts throw
                // NumberFormatException.
                String[] range = channelRule.ruleDesc.split(",");
                if (range.length == 2) {
                    StringBuilder timeTitle = new StringBuilder();
                    timeTitle.append("生效时间=");
                    timeTitle.append(TimeUtil.formatMillis(Long.parseLong(range[0]), "yyyy-MM-dd HH:mm:ss"));
                    timeTitle.append(" 至 ");
                    timeTitle.append(TimeUtil.formatMillis(Long.parseLong(range[1]), "yyyy-MM-dd HH:mm:ss"));
                    return timeTitle.toString();
                }
                return "生效时间";
            }
        } else {
            // Type 0: ruleDesc is a JSON array of objects carrying terminalCode. Codes missing
            // from terminalNames are skipped, and a slash is added only once channels already
            // holds text, so skipped entries leave no stray separator. For example, codes 1, 9 and
            // 2 with names only for 1 and 2 give name1/name2. If no code matches, the bare label
            // is returned.
            StringBuilder channels = new StringBuilder();
            JSONArray channelArray = JSON.parseArray(channelRule.ruleDesc);
            while (index < channelArray.size()) {
                int terminalCode = channelArray.getJSONObject(index).getInteger("terminalCode").intValue();
                if (terminalNames.containsKey(Integer.valueOf(terminalCode))) {
                    if (channels.length() != 0) {
                        channels.append("/");
                    }
                    channels.append(terminalNames.get(Integer.valueOf(terminalCode)));
                }
                index++;
            }
            if (!TextUtils.isEmpty(channels)) {
                return "渠道来源=" + channels;
            }
            return "渠道来源";
        }
    }

    public static KnowledgeDetailItem parseAssist(String content) {
        if (!TextUtils.isEmpty(content)) {
            KnowledgeDetailItem knowledgeDetailItem = new KnowledgeDetailItem();
            knowledgeDetailItem.tag = "坐席辅助";
            knowledgeDetailItem.type = TYPE_ITEM_ASSIST;
            // Assist rows hide the send action, unlike default and rule rows.
            knowledgeDetailItem.showSend = false;
            knowledgeDetailItem.title = "坐席辅助答案";
            knowledgeDetailItem.content = content;
            return knowledgeDetailItem;
        }
        return null;
    }

    public static KnowledgeDetailItem parseDefault(String content) {
        if (!TextUtils.isEmpty(content)) {
            KnowledgeDetailItem knowledgeDetailItem = new KnowledgeDetailItem();
            knowledgeDetailItem.tag = "机器人";
            knowledgeDetailItem.type = TYPE_ITEM_DEFAULT;
            knowledgeDetailItem.showSend = true;
            knowledgeDetailItem.title = "默认答案";
            knowledgeDetailItem.content = content;
            return knowledgeDetailItem;
        }
        return null;
    }

    public static KnowledgeDetailItem parseDocument(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Document rows set only type and content, so tag and title stay null and showSend stays
        // false.
        KnowledgeDetailItem knowledgeDetailItem = new KnowledgeDetailItem();
        knowledgeDetailItem.type = TYPE_ITEM_DOCUMENT;
        knowledgeDetailItem.content = content;
        return knowledgeDetailItem;
    }

    public static ArrayList<KnowledgeDetailItem> parseRuleItems(ArrayList<ChannelAnswer> channelAnswers, HashMap<Integer, String> terminalNames) {
        ArrayList<KnowledgeDetailItem> items = new ArrayList<>();
        // Always returns a list, which is empty when channelAnswers is null or empty.
        if (channelAnswers != null && !channelAnswers.isEmpty()) {
            Iterator<ChannelAnswer> iterator = channelAnswers.iterator();
            while (iterator.hasNext()) {
                ChannelAnswer channelAnswer = iterator.next();
                // Answers without rules are dropped, and any rules after the first are ignored.
                // The answer text is copied without a check, so content may be null.
                if (channelAnswer.ruleList != null && !channelAnswer.ruleList.isEmpty()) {
                    KnowledgeDetailItem knowledgeDetailItem = new KnowledgeDetailItem();
                    knowledgeDetailItem.tag = "机器人";
                    knowledgeDetailItem.type = TYPE_ITEM_RULE;
                    knowledgeDetailItem.showSend = true;
                    knowledgeDetailItem.title = getRuleTitle(channelAnswer.ruleList.get(0), terminalNames);
                    knowledgeDetailItem.content = channelAnswer.answer;
                    items.add(knowledgeDetailItem);
                }
            }
        }
        return items;
    }

    @Override
    public int getType() {
        return this.type;
    }
}

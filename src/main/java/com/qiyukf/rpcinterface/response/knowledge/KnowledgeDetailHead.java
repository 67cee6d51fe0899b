/*
 * Builds the head row of a knowledge detail list from a KnowledgeDetailModel, holding a title, a
 * category and either a validity range or a forever flag.
 */
package com.qiyukf.rpcinterface.response.knowledge;

import java.io.Serializable;

import util2.TimeUtil;

public class KnowledgeDetailHead implements IKnowledgeDetailItem, Serializable {
    public String category;
    public boolean isForever;
    public String timeRange;
    public String title;

    /**
     * Question pages pass useStandard true to show standard, and document pages pass false to show
     * title. If either bound is zero or negative, the entry counts as forever with an empty range;
     * for example, effectiveTime 0 with failureTime 5000 is forever. Otherwise both bounds are
     * formatted to the second and joined by a separator.
     */
    public static KnowledgeDetailHead parse(KnowledgeDetailModel knowledgeDetailModel, boolean useStandard) {
        KnowledgeDetailHead knowledgeDetailHead = new KnowledgeDetailHead();
        knowledgeDetailHead.title = useStandard ? knowledgeDetailModel.standard : knowledgeDetailModel.title;
        if (knowledgeDetailModel.effectiveTime <= 0 || knowledgeDetailModel.failureTime <= 0) {
            knowledgeDetailHead.isForever = true;
            knowledgeDetailHead.timeRange = "";
        } else {
            knowledgeDetailHead.isForever = false;
            knowledgeDetailHead.timeRange = TimeUtil.formatMillis(knowledgeDetailModel.effectiveTime, "yyyy-MM-dd HH:mm:ss") + " 至 " + TimeUtil.formatMillis(knowledgeDetailModel.failureTime, "yyyy-MM-dd HH:mm:ss");
        }
        knowledgeDetailHead.category = knowledgeDetailModel.category;
        return knowledgeDetailHead;
    }

    @Override
    public int getType() {
        return TYPE_HEAD;
    }
}

/*
 * Common view of question and document entries: id, image, category, preview text and title, plus
 * a page-type constant telling the two apart.
 */
package com.qiyukf.rpcinterface.response.knowledge;

public interface IKnowledgeModel {
    int KNOWLEDGE_PAGE_TYPE_DOCUMENT = 1;
    int KNOWLEDGE_PAGE_TYPE_QUESTION = 0;

    long getId();

    String getImageUrl();

    String getShowCategory();

    String getShowContent();

    String getShowTitle();

    int getType();
}

/*
 * Row kinds for the knowledge detail list, returned by getType: a head row, then default, rule,
 * assist and document answer rows.
 */
package com.qiyukf.rpcinterface.response.knowledge;

public interface IKnowledgeDetailItem {
    int TYPE_HEAD = 0;
    int TYPE_ITEM_ASSIST = 3;
    int TYPE_ITEM_DEFAULT = 1;
    int TYPE_ITEM_DOCUMENT = 4;
    int TYPE_ITEM_RULE = 2;

    int getType();
}

/*
 * Session notification for service command 71 that carries a category code and the session id,
 * read from the lowercase "sessionid" key. Its display text is one fixed string resource, whatever
 * the category.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.R;

/**
 * 客户改变分类
 */
@ServiceCommand(71)
public class CategoryNotification extends SessionNotification {

    @FieldAlias("category")
    private int category;

    @FieldAlias("sessionid")
    private long sessionId;

    @Override
    public String getContent(Context context) {
        return context.getString(R.string.ysf_category_change);
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    public int getCategory() {
        return category;
    }


    public void setCategory(int category) {
        this.category = category;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}

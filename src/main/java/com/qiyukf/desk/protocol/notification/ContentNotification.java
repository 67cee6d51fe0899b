/*
 * Describes a text notification that may carry two bodies, content and legacyContent. The shown
 * text is legacyContent when it is non-empty, and content otherwise. That text passes through
 * ImageUrlUtil.normalize for copying, and then has its newlines flattened for the display summary.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import app.util2.ImageUrlUtil;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.CopyTextProvider;

@ServiceCommand(65)
public class ContentNotification extends CommandAttachment implements CopyTextProvider {

    @FieldAlias("content")
    private String content;

    @FieldAlias("legacyContent")
    private String legacyContent;

    @Override
    public boolean countToUnread() {
        return true;
    }

    /**
     * Collapses line breaks into spaces so the text fits on one line. For example, "a\nb" becomes
     * "a b".
     */
    @Override
    public String getContent(Context context) {
        return getCopyText(context).replace("\n", " ");
    }

    @Override
    public String getCopyText(Context context) {
        return ImageUrlUtil.normalize(getRenderContent());
    }

    public String getLegacyContent() {
        return this.legacyContent;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. So if legacyContent is "" and content is
     * "hi", the result is "hi". If both are empty, content is returned as it stands.
     */
    public String getRenderContent() {
        return TextUtils.isEmpty(this.legacyContent) ? this.content : this.legacyContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLegacyContent(String leg) {
        this.legacyContent = leg;
    }

    public String getContent() {
        return this.content;
    }
}

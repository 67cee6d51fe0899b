/*
 * Chainable description of one tag badge: its text, color, size in sp, padding in px, background
 * resource and the side it sits on. Each setter returns this. start and end are filled in by
 * TagTextView with the tag's character range in the combined text.
 */
package com.qiyukf.desk.widget.textview;

public class TagItem {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;

    protected String text;
    protected int textColor;
    protected int textSize = 10; // sp
    /**
     * Zero means TagTextView derives the padding from the text size instead.
     */
    protected int padding; // px
    protected int backgroundRes;

    /**
     * TagTextView shows a tag only when align holds one of the two constants above.
     */
    protected int align = ALIGN_LEFT;

    /**
     * start is inclusive and end is exclusive. Both are overwritten each time the tag is bound.
     */
    protected int start = 0;
    protected int end = 0;

    public TagItem(String text) {
        this.text = text;
    }

    public TagItem setTextColor(int textColor) {
        this.textColor  = textColor;
        return this;
    }

    public TagItem setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TagItem setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public TagItem setBackgroundRes(int resId) {
        this.backgroundRes = resId;
        return this;
    }

    public TagItem alignLeft() {
        this.align = ALIGN_LEFT;
        return this;
    }

    public TagItem alignRight() {
        this.align = ALIGN_RIGHT;
        return this;
    }
}

package account;

/**
 * Look of the chat screens that a corp may customise: message text size and colours, link colours,
 * the list divider and the staff avatar shape. A zero value means "not set": each reader then
 * keeps its own default.
 */
public class ConfigOptions {
    public float textSize;
    public int textColor;
    public int linkColor;
    public int selfTextColor;
    public int selfLinkColor;
    public int otherTextColor;
    public int otherLinkColor;
    public int dividerHeight;
    public int staffAvatarShape;
}

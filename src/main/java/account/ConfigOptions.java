package account;

/**
 * Look of the chat screens that a corp may customise: message text size and colours, link colours,
 * translation and time text, the list divider, the avatars. A zero or false value means "not
 * set": each reader then keeps its own default.
 */
public class ConfigOptions {
    public float textSize;
    public int textColor;
    public int linkColor;
    public int selfTextColor;
    public int selfLinkColor;
    public int otherTextColor;
    public int otherLinkColor;
    public int incomingTranslateTextColor;
    public int outgoingTranslateTextColor;
    public float timeTextSize;
    public int timeTextColor;
    public int dividerHeight;
    public int staffAvatarShape;
    public boolean hideStaffProfile;
    public boolean hideVisitorProfile;
    public int backgroundColorListRes;
}

package app.model3;

import app.json.JsonBean;

/**
 * A custom emoji package of the corp (/webapi/emoji/emojiPackage/map); nothing reads its fields
 * yet.
 */
public class EmojiPackage implements JsonBean {
}

package theme;

/**
 * Colours of the card messages (as "#RRGGBB" strings for Color.parseColor): the app's one light
 * theme.
 */
public final class ThemeConfig {

    private static final ThemeConfig INSTANCE = new ThemeConfig();

    private ThemeConfig() {
    }

    public static ThemeConfig getInstance() {
        return INSTANCE;
    }

    /** Background of a card's tiles (a floating product), under getOnForeColor's text. */
    public String getForeColor() {
        return "#FFFFFF";
    }

    /** Titles and prices on a card. */
    public String getOnForeColor() {
        return "#222222";
    }

    /** Secondary text: descriptions, counts, hints. */
    public String getTipColor() {
        return "#999999";
    }

    /** Text on primary-coloured buttons. */
    public String getOnPrimaryColor() {
        return "#337EFF";
    }

    /** A card's 换一换, and a flow's current step on a received card (a sent one takes getOnPrimaryColor). */
    public String getDialogColor() {
        return "#337EFF";
    }

    /** Image placeholders. */
    public String getPlaceholderColor() {
        return "#E5E5E5";
    }

    /** Dividers and borders. */
    public String getBorderColor() {
        return "#E5E5E5";
    }
}

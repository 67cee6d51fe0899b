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

    /** Text on the card background. */
    public String getForeColor() {
        return "#333333";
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

    /** Background of buttons and tags inside a card. */
    public String getDialogColor() {
        return "#F5F7FA";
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

package a2ui;

/** One choice of a select, radio or checkbox node: the text shown and the value submitted. */
public final class OptionItem {
    private final String label;
    private final String value;

    OptionItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}

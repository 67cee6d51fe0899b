package app.template;

import annotation.FieldAlias;

/**
 * A plain text template (type "01"): AttachmentMessageFactory puts the template text in as the
 * label.
 */
public class SummaryAttachment extends BaseCard {

    @FieldAlias("label")
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

package app.chat.attachment;

import app.template.ActionListCard;

/** An ActionListCard: its label and the name of each action. */
public class ActionListCardHolder extends CardTextHolder {

    @Override
    protected void appendLines(StringBuilder text) {
        ActionListCard card = (ActionListCard) message.getAttachment();
        line(text, card.getLabel());
        if (card.getActionList() != null) {
            for (ActionListCard.ActionItem item : card.getActionList()) {
                line(text, item.getP_name());
            }
        }
    }
}

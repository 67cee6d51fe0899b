package app.chat.attachment;

import app.template.CardLayoutCard;

/** A CardLayoutCard: its label, then the text of every row of every group. */
public class CardLayoutHolder extends CardTextHolder {

    @Override
    protected void appendLines(StringBuilder text) {
        CardLayoutCard card = (CardLayoutCard) message.getAttachment();
        line(text, card.getLabel());
        if (card.getGroupList() != null) {
            for (CardLayoutCard.CardLayoutGroup group : card.getGroupList()) {
                rows(text, group.getList());
            }
        }
    }
}

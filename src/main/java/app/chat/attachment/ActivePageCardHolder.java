package app.chat.attachment;

import app.template.ActivePageCard;

/** An ActivePageCard: its content and the label and link of its action. */
public class ActivePageCardHolder extends CardTextHolder {

    @Override
    protected void appendLines(StringBuilder text) {
        ActivePageCard card = (ActivePageCard) message.getAttachment();
        line(text, card.getContent());
        if (card.getAction() != null) {
            line(text, card.getAction().getLabel());
            line(text, card.getAction().getUrl());
        }
    }
}

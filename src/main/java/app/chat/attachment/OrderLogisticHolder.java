package app.chat.attachment;

import app.template.OrderLogisticCard;

/** An OrderLogisticCard: its title, then each logistics step with its time. */
public class OrderLogisticHolder extends CardTextHolder {

    @Override
    protected void appendLines(StringBuilder text) {
        OrderLogisticCard card = (OrderLogisticCard) message.getAttachment();
        line(text, card.getTitle() != null ? card.getTitle().getLabel() : card.getLabel());
        if (card.getLogisticList() != null) {
            for (OrderLogisticCard.LogisticItem item : card.getLogisticList()) {
                line(text, item.getTimestamp() == null ? item.getLogistic() : item.getTimestamp() + " " + item.getLogistic());
            }
        }
    }
}

package app.chat.attachment;

import app.template.CardLayoutCard;
import app.template.DetailViewCard;

import java.util.List;

/** A DetailViewCard: its label, then each row as "left right". */
public class DetailViewHolder extends CardTextHolder {

    @Override
    protected void appendLines(StringBuilder text) {
        DetailViewCard.DetailSection detail = ((DetailViewCard) message.getAttachment()).getDetail();
        if (detail == null) {
            return;
        }
        line(text, detail.getLabel());
        if (detail.getList() == null) {
            return;
        }
        for (List<DetailViewCard.DetailSection.DetailRow> row : detail.getList()) {
            if (row == null) {
                continue;
            }
            for (DetailViewCard.DetailSection.DetailRow cells : row) {
                StringBuilder rowText = new StringBuilder();
                for (CardLayoutCard.CardLayoutText item : cells.getCardItems()) {
                    if (item != null && item.getValue() != null) {
                        rowText.append(rowText.length() == 0 ? "" : " ").append(item.getValue());
                    }
                }
                line(text, rowText.toString());
            }
        }
    }
}

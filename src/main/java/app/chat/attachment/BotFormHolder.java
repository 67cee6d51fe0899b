package app.chat.attachment;

import app.template.BotFormCard;
import com.qiyukf.desk.protocol.bot.request.BotFormRequest;

/** A BotFormRequest (the form a visitor filled for the bot): one "label: value" line per field. */
public class BotFormHolder extends CardTextHolder {

    @Override
    protected void appendLines(StringBuilder text) {
        BotFormRequest request = (BotFormRequest) message.getAttachment();
        if (request.getFormItemList() == null) {
            return;
        }
        for (BotFormCard.BotFormField field : request.getFormItemList()) {
            line(text, field.getLabel() + "：" + (field.getStringValue() == null ? "" : field.getStringValue()));
        }
    }
}

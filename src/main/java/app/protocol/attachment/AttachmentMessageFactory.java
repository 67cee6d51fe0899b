/*
 * Turns incoming template attachments and outgoing template requests into concrete
 * AttachmentMessage objects. A lazily created single instance maps each registered class's
 * CommandName value to that class. Both create methods read the "id" key of a template JSON and
 * look up the class. They instantiate it with its no-argument constructor, let it parse the JSON
 * and attach the source. An unknown id or any exception gives null.
 */
package app.protocol.attachment;

import app.template.ActionListCard;
import app.template.ActivePageCard;
import app.template.BotFormCard;
import app.template.CardLayoutCard;
import app.template.DetailViewCard;
import app.template.GoodsAttachment;
import app.template.MixReplyCard;
import app.template.OrderDetailCard;
import app.template.OrderLogisticCard;
import app.template.OrderStatusCard;
import app.template.RefundDetailCard;
import app.template.StaticUnionCard;
import app.template.SummaryAttachment;

import android.text.TextUtils;

import annotation.CommandName;

import com.qiyukf.desk.protocol.bot.request.BotCardRequest;
import com.qiyukf.desk.protocol.bot.request.BotFormRequest;
import com.qiyukf.desk.protocol.bot.request.MixReplyRequest;
import com.qiyukf.desk.protocol.bot.request.TextRequest;

import com.qiyukf.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttachmentMessageFactory {
    private static AttachmentMessageFactory instance;
    /**
     * Keyed by annotation value; a later class with the same value replaces an earlier one.
     */
    private Map<String, Class<? extends AttachmentMessage>> typeRegistry = new HashMap();

    private AttachmentMessageFactory() {
        registerDefaults();
    }

    public static AttachmentMessageFactory getInstance() {
        if (instance == null) {
            instance = new AttachmentMessageFactory();
        }
        return instance;
    }

    private void registerDefaults() {
        registerClass(OrderLogisticCard.class);
        registerClass(GoodsAttachment.class);
        registerClass(OrderDetailCard.class);
        registerClass(RefundDetailCard.class);
        registerClass(ActivePageCard.class);
        registerClass(ActionListCard.class);
        registerClass(OrderStatusCard.class);
        registerClass(SummaryAttachment.class);
        registerClass(BotFormCard.class);
        registerClass(StaticUnionCard.class);
        registerClass(CardLayoutCard.class);
        registerClass(DetailViewCard.class);
        registerClass(MixReplyCard.class);
        registerClass(BotCardRequest.class);
        registerClass(TextRequest.class);
        registerClass(BotFormRequest.class);
        registerClass(MixReplyRequest.class);
    }

    /**
     * A class without CommandName is skipped silently, so it can never be created by id.
     */
    private void registerClass(Class<? extends AttachmentMessage> cls) {
        CommandName an = cls.getAnnotation(CommandName.class);
        if (an != null) {
            this.typeRegistry.put(an.value(), cls);
        }
    }

    public AttachmentMessage createFromAttachment(TemplateAttachment attachment) {
        try {
            // Type "01" bypasses the registry: the raw template string becomes the summary label.
            // Type "11" holds a JSON string whose "id" picks the class. Any other type returns
            // null.
            if (TextUtils.equals(attachment.getType(), "01")) {
                SummaryAttachment att = new SummaryAttachment();
                att.setLabel(attachment.getTemplate());
                att.setAttachment(attachment);
                return att;
            } else if (TextUtils.equals(attachment.getType(), "11")) {
                JSONObject templateObject = JsonUtils.parseObject(attachment.getTemplate());
                Class<? extends AttachmentMessage> cls = this.typeRegistry.get(JsonUtils.getString(templateObject, "id"));
                if (cls != null) {
                    // newInstance needs an accessible no-argument constructor. A failure there or
                    // in fromJson is caught below and yields null.
                    AttachmentMessage object = cls.newInstance();
                    object.fromJson(templateObject);
                    object.setAttachment(attachment);
                    return object;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as the "11" branch, but the template is already a JSONObject, so nothing is
     * parsed.
     */
    public AttachmentMessage createFromTemplate(TemplateRequest attachment) {
        try {
            JSONObject templateObject = attachment.getTemplate();
            String id = JsonUtils.getString(templateObject, "id");
            Class<? extends AttachmentMessage> cls = this.typeRegistry.get(id);
            if (cls != null) {
                AttachmentMessage object = cls.newInstance();
                object.fromJson(templateObject);
                object.setAttachment(attachment);
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

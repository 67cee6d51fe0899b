/*
 * Inbound attachment with ServiceCommand 203 that carries a template string and a type code. The
 * constants equal the "01" and "11" literals the factory tests when choosing between a summary and
 * a registered template.
 */
package app.protocol.attachment;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(203)
public class TemplateAttachment extends CommandAttachment {
    public static final String TYPE_TEMPLATE = "11";
    public static final String TYPE_TEXT = "01";
    @FieldAlias("template")
    private String template;
    @FieldAlias("type")
    private String type;

    public String getTemplate() {
        return this.template;
    }

    public String getType() {
        return this.type;
    }
}

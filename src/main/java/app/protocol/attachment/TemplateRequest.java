/*
 * Outbound attachment with ServiceCommand 202 that holds a template JSONObject plus params and
 * target strings, filled through setters. The factory reads the template's "id" to build the
 * matching message. The transient modifier keeps templateJson out of Java serialization.
 */
package app.protocol.attachment;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;

import org.json.JSONObject;

@ServiceCommand(202)
public class TemplateRequest extends CommandAttachment {
    @FieldAlias("template")
    private transient JSONObject templateJson;
    @FieldAlias("params")
    private String params;
    @FieldAlias("target")
    private String target;

    public JSONObject getTemplate() {
        return templateJson;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTemplate(JSONObject templateJson) {
        this.templateJson = templateJson;
    }
}

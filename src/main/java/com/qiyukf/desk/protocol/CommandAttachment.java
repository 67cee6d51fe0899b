/*
 * Base for command attachments. The command id and offline flag come from the ServiceCommand
 * annotation on the concrete class. toJson writes that id under "cmd" and then every
 * FieldAlias-annotated field, matching how fromJson reads them back through JsonBinder.
 */
package com.qiyukf.desk.protocol;

import android.content.Context;

import com.qiyukf.desk.R;
import java.lang.reflect.Field;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.common.util.JsonUtils;

import org.json.JSONObject;

/**
 * 自定义消息类型
 */
public abstract class CommandAttachment extends AbstractAttachment {

    /**
     * getClass() makes the lookup run on the runtime subclass, and the result is 0 when that class
     * has no ServiceCommand annotation.
     */
    public final int getCmdId() {
        ServiceCommand serviceCommand = getClass().getAnnotation(ServiceCommand.class);
        return serviceCommand != null ? serviceCommand.value() : 0;
    }

    @Override
    public String getContent(Context context) {
        // Every command shows this same string resource, whatever its fields hold.
        return context.getString(R.string.im_command_content);
    }

    public final boolean supportOffline() {
        ServiceCommand serviceCommand = getClass().getAnnotation(ServiceCommand.class);
        // Without the annotation a command counts as not supporting offline delivery.
        return serviceCommand != null && serviceCommand.offline();
    }

    @Override
    public String toJson(boolean send) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putInt(jsonObject, "cmd", getCmdId());
        // getDeclaredFields sees only fields declared on the runtime class itself, so aliased
        // fields inherited from an intermediate superclass are not written; JsonBinder.fillFields
        // reads with the same limit.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            FieldAlias alias = field.getAnnotation(FieldAlias.class);
            if (alias != null) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Null fields are left out rather than written as JSON null, and an alias of
                    // "cmd" would overwrite the id put above.
                    if (value != null) {
                        jsonObject.put(alias.value(), value);
                    }
                } catch (Exception e) {
                    // A failing field is logged and skipped, so the rest are still written.
                    e.printStackTrace();
                }
            }
        }

        return jsonObject.toString();
    }

}

/*
 * Receives Xiaomi push callbacks and passes them to the shared PushManager singleton. Command
 * results either report that the alias was set or hand over the registration token. A notification
 * click opens the session named in the message extras, while notification arrivals and
 * pass-through messages are only logged. Session ids are read from a string extra, and -1 stands
 * for an unparseable value.
 */
package com.qiyukf.desk.push.xiaomi;

import android.content.Context;

import com.qiyukf.desk.push.PushManager;
import com.qiyukf.logmodule.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    /**
     * Any parse failure, such as "abc" or a null extra, is logged and yields -1L.
     */
    private static long parseSessionId(String sessionId) {
        try {
            return Long.parseLong(sessionId);
        } catch (Exception ignored) {
            Logger.info("MPMR", "server provided wrong sessionId: " + sessionId);
        }
        return -1L;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        if ("set-alias".equals(command)) {
            PushManager.getInstance().onAliasSet();
        } else if ("register".equals(command)) {
            List<String> arguments = message.getCommandArguments();
            // The token is the first command argument, or null when the list is absent or empty.
            String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
            PushManager.getInstance().onTokenReceived(token);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.info("MPMR", "onNotificationMessageArrived: " + message.getMessageId() + "#" + message.getContent());
        // The parsed id is only logged here.
        long sessionId = parseSessionId(message.getExtra().get("com.qiyukf.desk.session_id"));
        Logger.info("MPMR", "notification arrived for session " + sessionId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.info("MPMR", "notification clicked: " + message.getMessageId() + "#" + message.getContent());
        String sessionIdstr = message.getExtra().get("com.qiyukf.desk.session_id");

        long sessionId = parseSessionId(sessionIdstr);

        // The id is -1 when the extra was missing or malformed.
        PushManager.getInstance().openSession(sessionId);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        Logger.info("MPMR", "onReceiveMessage: " + message.getMessageId() + "#" + message.getContent());
    }
}

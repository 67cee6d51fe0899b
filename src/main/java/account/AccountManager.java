package account;

import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.StatusCode;

import app.session2.PrefsStore;

/**
 * The agent's IM login state, and whether push may start (only once the privacy agreement is
 * accepted).
 */
public class AccountManager {

    public static boolean canInitPush() {
        return PrefsStore.isPrivacyAuthed();
    }

    public static StatusCode getLoginInfo() {
        return NIMClient.getStatus();
    }
}

/*
 * Carries login-attempt data read from JSON: the account name, a fail count, and the long values
 * currentTime and lastLoginTime, all read-only since the class declares no setters.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

public class LoginAttemptInfo implements JsonBean {
    @JsonField("accountName")
    private String accountName;
    @JsonField("currentTime")
    private long currentTime;
    @JsonField("failCount")
    private int failCount;
    @JsonField("lastLoginTime")
    private long lastLoginTime;

    public String getAccountName() {
        return this.accountName;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public int getFailCount() {
        return this.failCount;
    }

    public long getLastLoginTime() {
        return this.lastLoginTime;
    }
}

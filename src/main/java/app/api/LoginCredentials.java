package app.api;

/**
 * A staff sign-in: account, MD5 password, corp code and whether to remember it. The stored form
 * (AccountInfoCodec) names the same values account, token, appKey and enabled.
 */
public class LoginCredentials {

    private final String account;
    private final String password;
    private final String corp;
    private final boolean remember;

    public LoginCredentials(String account, String password, String corp, boolean remember) {
        this.account = account;
        this.password = password;
        this.corp = corp;
        this.remember = remember;
    }

    public String getUsername() {
        return account;
    }

    public String getUserName() {
        return account;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return password;
    }

    public String getCorpId() {
        return corp;
    }

    public String getCorpName() {
        return corp;
    }

    public String getAppKey() {
        return corp;
    }

    public boolean isRemember() {
        return remember;
    }

    public boolean isEnabled() {
        return remember;
    }
}

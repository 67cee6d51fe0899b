package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * Where the visitor of a session came from ("referrer"): page, app, address, platform and user agent.
 */
public class SessionReferrer implements JsonBean {

    @JsonField(value = "title")
    private String title;

    @JsonField(value = "url")
    private String url;

    @JsonField(value = "appName")
    private String appName;

    @JsonField(value = "address")
    private String address;

    @JsonField(value = "platform")
    private String platform;

    @JsonField(value = "userAgent")
    private String userAgent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}

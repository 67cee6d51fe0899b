/*
 * Describes a staff account parsed from JSON: identity and contact fields, IM credentials,
 * call-centre settings, and two nested corporate objects, PermissionCodes and CorpServices, whose
 * has-methods answer service availability. Every JSON-mapped field has a plain getter and most
 * have a setter. setRealname is the one accessor that changes its input, replacing an empty name
 * with a localized default.
 */
package app.model3;

import android.text.TextUtils;

import com.qiyukf.desk.R;
import java.util.List;

import app.json.JsonBean;
import app.json.JsonField;
import app.core.AppContext;

public class StaffAccount implements JsonBean {
    @JsonField("appKey")
    private String appKey;
    /**
     * Read from "authority"; the class gives it no setter.
     */
    @JsonField("authority")
    private PermissionCodes authority;
    @JsonField("callEnable")
    private boolean callEnable;
    /**
     * Mapped from the key "campany", which differs from the field name.
     */
    @JsonField("campany")
    private String company;
    /**
     * corpSer and corpService are separate objects read from different keys with different types;
     * service availability checks go through corpService and its has-methods.
     */
    @JsonField("corpSer")
    private CorpServiceConfig corpSer;
    @JsonField("corpService")
    private CorpServices corpService;
    /**
     * Kept as a String rather than a flag, so callers compare its text.
     */
    @JsonField("disabled")
    private String disabled;
    @JsonField("email")
    private String email;
    /**
     * The getter hands out this array itself, so changes a caller makes to its elements show up in
     * the account.
     */
    @JsonField("groupIds")
    private long[] groupIds;
    @JsonField("id")
    private long id;
    @JsonField("ipccMobileNumber")
    private String ipccMobileNumber;
    @JsonField("ipccOnlineModel")
    private int ipccOnlineModel;
    @JsonField("ipccOutcallRandom")
    private int ipccOutcallRandom;
    @JsonField("ipccVoipAccount")
    private String ipccVoipAccount;
    @JsonField("ipccVoipPwd")
    private String ipccVoipPwd;
    /**
     * Mapped from the lower-case key "isformal"; its setter stores any int without a range check.
     */
    @JsonField("isformal")
    private int isFormal;
    @JsonField("maxSession")
    private int maxSession;
    @JsonField("mobile")
    private String mobile;
    @JsonField("nickname")
    private String nickname;
    /**
     * nimId and nimToken come from the keys "imid" and "imtoken".
     */
    @JsonField("imid")
    private String nimId;
    @JsonField("imtoken")
    private String nimToken;
    @JsonField("onlineStatus")
    private String onlineStatus;
    @JsonField("pageToken")
    private String pageToken;
    @JsonField("password")
    private String password;
    @JsonField("pinyin")
    private String pinyin;
    @JsonField("portrait")
    private String portrait;
    @JsonField("realname")
    private String realname;
    @JsonField("role")
    private int role;
    /**
     * The one field without a JsonField annotation; it is set through setStaffGroupList.
     */
    private List<StaffGroup> staffGroupList;
    @JsonField("status")
    private int status;
    @JsonField("theme")
    private int theme;
    @JsonField("username")
    private String username;

    public String getAppKey() {
        return this.appKey;
    }

    public PermissionCodes getAuthority() {
        return this.authority;
    }

    public String getCompany() {
        return this.company;
    }

    public CorpServiceConfig getCorpSer() {
        return this.corpSer;
    }

    /**
     * Returns null until the field is filled; the CorpServices methods guard only against missing
     * inner services, not against this object being null.
     */
    public CorpServices getCorpService() {
        return this.corpService;
    }

    public String getDisabled() {
        return this.disabled;
    }

    public String getEmail() {
        return this.email;
    }

    public long[] getGroupIds() {
        return this.groupIds;
    }

    public long getId() {
        return this.id;
    }

    public String getIpccMobileNumber() {
        return this.ipccMobileNumber;
    }

    public int getIpccOnlineModel() {
        return this.ipccOnlineModel;
    }

    public int getIpccOutcallRandom() {
        return this.ipccOutcallRandom;
    }

    /**
     * ipccVoipAccount and ipccVoipPwd have getters but, unlike the neighbouring IPCC fields, no
     * setters.
     */
    public String getIpccVoipAccount() {
        return this.ipccVoipAccount;
    }

    public String getIpccVoipPwd() {
        return this.ipccVoipPwd;
    }

    public int getIsFormal() {
        return this.isFormal;
    }

    public int getMaxSession() {
        return this.maxSession;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getNimId() {
        return this.nimId;
    }

    public String getNimToken() {
        return this.nimToken;
    }

    public String getOnlineStatus() {
        return this.onlineStatus;
    }

    public String getPageToken() {
        return this.pageToken;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public String getPortrait() {
        return this.portrait;
    }

    /**
     * Does no fallback of its own. If the JSON mapping writes the field without calling
     * setRealname, an empty name stays empty here.
     */
    public String getRealname() {
        return this.realname;
    }

    public int getRole() {
        return this.role;
    }

    public List<StaffGroup> getStaffGroupList() {
        return this.staffGroupList;
    }

    public int getStatus() {
        return this.status;
    }

    public int getTheme() {
        return this.theme;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isCallEnable() {
        return this.callEnable;
    }

    public void setAppKey(String v) {
        this.appKey = v;
    }

    public void setCallEnable(boolean v) {
        this.callEnable = v;
    }

    public void setCompany(String v) {
        this.company = v;
    }

    public void setCorpSer(CorpServiceConfig v) {
        this.corpSer = v;
    }

    public void setDisabled(String v) {
        this.disabled = v;
    }

    public void setEmail(String v) {
        this.email = v;
    }

    public void setGroupIds(long[] v) {
        this.groupIds = v;
    }

    public void setId(long v) {
        this.id = v;
    }

    public void setIpccMobileNumber(String v) {
        this.ipccMobileNumber = v;
    }

    public void setIpccOnlineModel(int v) {
        this.ipccOnlineModel = v;
    }

    public void setIpccOutcallRandom(int v) {
        this.ipccOutcallRandom = v;
    }

    public void setIsFormal(int v) {
        this.isFormal = v;
    }

    public void setMaxSession(int v) {
        this.maxSession = v;
    }

    public void setMobile(String v) {
        this.mobile = v;
    }

    public void setNickname(String v) {
        this.nickname = v;
    }

    public void setNimId(String v) {
        this.nimId = v;
    }

    public void setNimToken(String v) {
        this.nimToken = v;
    }

    public void setOnlineStatus(String v) {
        this.onlineStatus = v;
    }

    public void setPageToken(String v) {
        this.pageToken = v;
    }

    public void setPassword(String v) {
        this.password = v;
    }

    public void setPinyin(String v) {
        this.pinyin = v;
    }

    public void setPortrait(String v) {
        this.portrait = v;
    }

    /**
     * Null or "" becomes the string resource staff_default_realname, read from the app context at
     * call time, so AppContext must already hold a context. Any non-empty value, even whitespace,
     * is stored as given.
     */
    public void setRealname(String v) {
        if (TextUtils.isEmpty(v)) {
            v = AppContext.getContext().getString(R.string.staff_default_realname);
        }
        this.realname = v;
    }

    public void setRole(int v) {
        this.role = v;
    }

    public void setStaffGroupList(List<StaffGroup> v) {
        this.staffGroupList = v;
    }

    public void setStatus(int v) {
        this.status = v;
    }

    public void setTheme(int v) {
        this.theme = v;
    }

    public void setUsername(String v) {
        this.username = v;
    }
}

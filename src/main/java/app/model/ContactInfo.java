package app.model;

/**
 * Every field is public and starts null, except verified and valid, which start false. The
 * address fields, when set, override the servers of the current environment (AddressProvider).
 */
public class ContactInfo {
    public String name;
    public String mobile;
    public String email;
    public String avatarUrl;
    public String remark;
    public String address;
    public boolean verified = false;
    public boolean valid;
    public String lbsAddress;
    public String linkAddress;
    public String wanProxyAddress;
    public String nosAddress;
    public String domain;
}

package app.model;

/**
 * Every field is public and starts null, except verified, which starts false.
 */
public class ContactInfo {
    public String name;
    public String mobile;
    public String email;
    public String avatarUrl;
    public String remark;
    public String address;
    public boolean verified = false;
}

/*
 * Shared static values for the log module: mutable session, token and user fields that start
 * empty, a preference key name, the upload file prefix, and two type tags.
 */
package com.qiyukf.module.log.encrypt;

public class CommonValues {

    public static String session = "";
    public static String mAppStoken = "";
    public static String userId = "";

    public static final String LOG_FILE_MD5 = "log_policy_file_md5";

    public static final String UPLOAD_PREFIX = "and_siji_";

    public static final String TYPE_MX = "MX";
    public static final String TYPE_HM = "HM";
}

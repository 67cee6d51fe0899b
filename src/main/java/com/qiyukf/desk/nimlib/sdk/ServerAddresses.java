package com.qiyukf.desk.nimlib.sdk;

import java.io.Serializable;

/**
 * 私有化服务器地址配置
 */
public class ServerAddresses implements Serializable {

    public String lbs;

    public String defaultLink;

    public String nosLbs;

    public String nosDownload;

    public String nosAccess;

    /**
     * Hex of the RSA public key modulus, for an inner server.
     */
    public String publicKey;
}

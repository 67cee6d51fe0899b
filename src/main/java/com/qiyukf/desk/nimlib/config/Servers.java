/*
 * Resolves server addresses, preferring those cached by SDKCache. It falls back to the environment
 * chosen by ServerEnvs for link and LBS, and to built-in constants for the NOS LBS and download
 * hosts.
 */
package com.qiyukf.desk.nimlib.config;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.push.net.LbsManager;

public class Servers {

  public static final String DEFAULT_LINK = "link.im.example:8080";
  public static final String DEFAULT_LINK_PRE = "203.0.113.10:8080";
  public static final String DEFAULT_LINK_TEST = "203.0.113.20:2000";

  public static final String LBS = "http://lbs.im.example/lbs/conf.jsp";
  public static final String LBS_PRE = "http://203.0.113.21/lbsrc/conf.jsp";
  public static final String LBS_TEST = "http://203.0.113.21/lbs/conf";

  private static final String NOS_LBS = "http://wanproxy.cdn.example/lbs";

  public static final String getLBS() {
    // A non-null cache wins here even when its lbs field is empty, unlike the NOS getters below,
    // which check for emptiness.
    return SDKCache.getAddresses() != null ? SDKCache.getAddresses().lbs
        : ServerEnvs.SERVER.getLbsAddress();
  }

  public static final String getLink() {
    return SDKCache.getAddresses() != null ? SDKCache.getAddresses().defaultLink
        : ServerEnvs.SERVER.getLinkAddress();
  }

  public static final String getNosLbs() {
    String nosLbs = SDKCache.getAddresses() == null ? null
        : SDKCache.getAddresses().nosLbs;

    return TextUtils.isEmpty(nosLbs) ? NOS_LBS : nosLbs;
  }

  public static final String getNosDown() {
    String nosDown = SDKCache.getAddresses() == null ? null
        : SDKCache.getAddresses().nosDownload;

    return TextUtils.isEmpty(nosDown) ? "nos.storage.example" : nosDown;
  }

  /**
   * Returns null when no addresses are cached; otherwise the LbsManager download address, if
   * non-empty, takes precedence over the cached nosAccess.
   */
  public static final String getNosAccess() {
    return SDKCache.getAddresses() == null ? null :
        (!TextUtils.isEmpty(LbsManager.sharedInstance().getNosdlAddress())
            ? LbsManager.sharedInstance().getNosdlAddress()
            : SDKCache.getAddresses().nosAccess);
  }

}

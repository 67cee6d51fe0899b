/*
 * Holds environment settings: a socket URL for each stage, the HTTPS switch, and the Environment2
 * enum that pairs each stage with its link and LBS addresses. Session checks read the session info
 * from SdkFacade, and isPreRelease compares against EnvFlags.current, which is set once when
 * EnvFlags loads.
 */
package com.qiyukf.common.config;

import app.session2.SdkFacade;

public final class EnvConfig {

    public static String testSocketUrl = "wss://socket-test.example:8443";

    public static boolean isDebugBuild() {
        return false;
    }

    public static boolean hasSession() {
        return SdkFacade.getSessionInfo() != null;
    }

    public static boolean isSessionValid() {
        // Short-circuits on hasSession, so valid is read only when session info exists.
        return hasSession() && SdkFacade.getSessionInfo().valid;
    }

    public static boolean isPreRelease() {
        return EnvFlags.current == Environment2.PRE_REL;
    }

    /**
     * Reads the mutable useHttps field on every call, so changing it later changes every scheme
     * built afterwards.
     */
    public static String getScheme() {
        return useHttps ? "https://" : "http://";
    }

    public static String releaseSocketUrl = "wss://socket-rel.example:8443";

    public static String devSocketUrl = "wss://socket-dev.example:8443";

    public static String onlineSocketUrl = "wss://socket.example:443";

    public static boolean useHttps = true;

    public enum Environment2 {
        TEST("t", "link.example:8080", "https://lbs.example/lbs/conf.jsp?devflag=qyonline"),
        PRE_REL("p", "203.0.113.10:8080", "http://203.0.113.20/lbsrc/conf.jsp"),
        REL("r", "link.example:8080", "https://lbs.example/lbs/conf.jsp?devflag=qyonline");
        String tag;
        String lbsAddress;
        String linkAddress;

        /**
         * The constructor takes linkAddress before lbsAddress, so each entry above lists the link
         * host second and the LBS URL third.
         */
        Environment2(String tag, String linkAddress, String lbsAddress) {
            this.tag = tag;
            this.linkAddress = linkAddress;
            this.lbsAddress = lbsAddress;
        }

        public String getLbsAddress() {
            return lbsAddress;
        }

        public String getLinkAddress() {
            return linkAddress;
        }
    }

    /**
     * 获取Env flag
     */
    public static int getEnvFlagValue(){
        // Returns 1, 2 or 3 when the matching flag file exists, otherwise 0.
        return EnvFlags.detectFlagCode();
    }
}

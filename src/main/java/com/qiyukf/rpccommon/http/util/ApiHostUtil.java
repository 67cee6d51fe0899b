package com.qiyukf.rpccommon.http.util;

import com.qiyukf.common.config.EnvConfig;

public class ApiHostUtil {

    public static String getBaseUrl() {
        return "https://" + getApiHost() + '/';
    }

    public static String getBaseUrl(boolean isMultiGateway) {
        return "https://" + getApiHost() + '/';
    }

    /**
     * The bare API host, like getBaseUrl(boolean); the flag is passed on as it is.
     */
    public static String getBaseUrlWithFlag(boolean isMultiGateway) {
        return getBaseUrl(isMultiGateway);
    }

    /**
     * Flag values 1, 2 and 3 select the test, pre-online and dev hosts. Any other value, including
     * 0, falls through to the production host.
     */
    public static String getApiHost() {
        String host;
        int envFlagValue = EnvConfig.getEnvFlagValue();

        if (envFlagValue == 1) {
            host = "test.service.example";
        } else if (envFlagValue == 2) {
            host = "preonline.service.example";
        } else if (envFlagValue == 3){
            host = "dev.service.example";
        } else {
            host = "service.example";
        }

        return host;
    }

    public static String getHostTemplate(){
        String host;
        int envFlagValue = EnvConfig.getEnvFlagValue();

        if (envFlagValue == 1) {
            host = "https://%s." + getApiHost();
        } else if (envFlagValue == 2) {
            host = "https://%s." + getApiHost();
        }  else if (envFlagValue == 3) {
            host = "https://%s." + getApiHost();
        } else {
            host = EnvConfig.getScheme() + "%s." + getApiHost();
        }

        return host;
    }
}

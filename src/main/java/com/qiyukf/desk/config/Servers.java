/*
 * Picks server addresses from ServerConfig.serverEnv(). Environments 1 to 3 map to their own
 * domains over http, and any other value maps to the default domain over https.
 */
package com.qiyukf.desk.config;

import com.qiyukf.desk.nimlib.config.ServerConfig;

public class Servers {

    public static String host() {
        int env = ServerConfig.serverEnv();
        if (env == 1) {
            return "http://%s." + domain();
        } else if (env == 2) {
            return "http://%s." + domain();
        } else if (env == 3) {
            return "http://%s." + domain();
        }
        return "https://%s." + domain();
    }

    public static String cookiesUri() {
        // Always uses http, even in the default environment where host uses https.
        return "http://" + domain() + "/";
    }

    public static String domain() {
        int env = ServerConfig.serverEnv();
        if (env == 1) {
            return "env1.example";
        } else if (env == 2) {
            return "env2.example";
        } else if (env == 3) {
            return "env3.example";
        }
        return "service.example";
    }
}

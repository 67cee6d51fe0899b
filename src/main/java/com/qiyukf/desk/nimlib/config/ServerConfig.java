package com.qiyukf.desk.nimlib.config;

/**
 * 服务器环境：由标记文件选择(ServerEnvs)
 */
public class ServerConfig {

    public enum ServerEnv {
        REL(Servers.LBS, Servers.DEFAULT_LINK),
        TEST(Servers.LBS_TEST, Servers.DEFAULT_LINK_TEST);

        private final String lbs;
        private final String link;

        ServerEnv(String lbs, String link) {
            this.lbs = lbs;
            this.link = link;
        }

        public String getLbsAddress() {
            return lbs;
        }

        public String getLinkAddress() {
            return link;
        }
    }

    public static int serverEnv() {
        return ServerEnvs.serverEnv();
    }

    public static boolean devServer() {
        return ServerEnvs.devServer();
    }

    /**
     * No inner (intranet) environment is configured in this app.
     */
    public static boolean innerServer() {
        return false;
    }

    public static boolean innerTest() {
        return false;
    }
}

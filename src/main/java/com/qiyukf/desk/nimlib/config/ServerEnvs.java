/*
 * Picks the server environment from flag files in the app's data directory. serverEnv returns the
 * first existing flag among 1, 2 and 3, or 0 if none exists. SERVER becomes TEST only for 1 or 3,
 * and REL otherwise.
 */
package com.qiyukf.desk.nimlib.config;

import java.io.File;
import java.io.IOException;

final class ServerEnvs {

  static final int[] envs = {1, 2, 3};
  static ServerConfig.ServerEnv SERVER = devServer() ? ServerConfig.ServerEnv.TEST : ServerConfig.ServerEnv.REL;

  public static boolean devServer() {
    int env = serverEnv();
    return env == 1 || env == 3;
  }

  public static void setDevServer(int env) {
    // Clears every flag first so that only one can exist, then recomputes SERVER, which otherwise
    // keeps its class-load value.
    for (int e : envs) {
      ServerEnvs.testFlagFile(e).delete();
    }
    if (env != 0) {
      try {
        testFlagFile(env).createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    SERVER = devServer() ? ServerConfig.ServerEnv.TEST : ServerConfig.ServerEnv.REL;
  }

  public static int serverEnv() {
    for (int e : envs) {
      if (testFlagFile(e).exists()) {
        return e;
      }
    }
    return 0;
  }

  private static File testFlagFile(int server) {
    String filename = null;
    if (server == 1) {
      filename = "test_flag";
    } else if (server == 2) {
      filename = "pre_flag";
    } else if (server == 3) {
      filename = "dev_flag";
    }
    return filename != null ? new File("/data/data/com.qiyukf.desk/" + filename) : null;
  }
}

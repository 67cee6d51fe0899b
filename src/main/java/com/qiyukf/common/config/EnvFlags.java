/*
 * Picks the runtime environment by looking for marker files in the parent of the app's files
 * directory. detectFlagCode checks codes in array order and returns the first code whose file
 * exists. The field current is computed once at class load from isTestEnv, so it only ever holds
 * TEST or REL.
 */
package com.qiyukf.common.config;

import app.session2.SdkFacade;

import java.io.File;

final class EnvFlags {

    static final int[] flagCodes = new int[] {1, 2, 3};
    static EnvConfig.Environment2 current = isTestEnv() ? EnvConfig.Environment2.TEST : EnvConfig.Environment2.REL;

    /**
     * 是否在测试服务器上
     */
    public static boolean isTestEnv() {
        int code = detectFlagCode();
        // Codes 1 and 3 count as test; code 2 or 0 gives false, which selects REL.
        return code == 1 || code == 3;
    }

    public static int detectFlagCode() {
        try {
            for (int flagCode : flagCodes) {
                // Array order sets precedence: if both test_flag and pre_flag exist, code 1 is
                // returned.
                if (getFlagFile(flagCode) != null && getFlagFile(flagCode).exists()) {
                    return flagCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;//0代表未找到标记文件
    }

    private static File getFlagFile(int flagCode) {
        String fileName = null;
        if (flagCode == 1) {
            fileName = "test_flag";
        } else if (flagCode == 2) {
            fileName = "pre_flag";
        } else if (flagCode == 3) {
            fileName = "dev_flag";
        }
        // Yields null for an unknown code or when no app context exists yet, so that code is
        // treated as absent; otherwise the path is the files directory's parent plus "/test_flag",
        // for example.
        return (fileName == null || SdkFacade.getAppContext() == null) ? null :
                new File(SdkFacade.getAppContext().getFilesDir().getParent() + "/" + fileName);
    }
}

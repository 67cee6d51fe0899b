package com.qiyukf.logmodule;

/**
 * Holds resource id constants only and cannot be instantiated.
 */
public final class R$string {
    private R$string() {
    }

    public static final int app_name = 2131624186;
}

// Stand-in for the customer SDK's entry point, which the first commit lacks and no registry serves: the desk
// never initialises that SDK (it has no options), so no SDK language is set and getLocale answers null.
package com.qiyukf.unicorn;

import java.util.Locale;

public class UnicornSdk {

    private static Locale locale;

    public static Locale getLocale() {
        return locale;
    }
}

/*
 * Maps IP version choices to the int codes 0 to 2. value() turns a code back into a constant and
 * falls back to IPV4 for unknown codes, so value(5) gives IPV4.
 */
package com.qiyukf.nimlib.push.net.lbs;

public enum IPVersion {

    /**
     * IPV4
     */
    IPV4(0),

    /**
     * IPV6
     */
    IPV6(1),

    /**
     * IPV4 和 IPV6 均可
     */
    ANY(2),

    ;

    private int mValue;

    IPVersion(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static IPVersion value(int value) {
        for (IPVersion ipVersion : IPVersion.values()) {
            if (ipVersion.getValue() == value) {
                return ipVersion;
            }
        }
        return IPV4;
    }
}

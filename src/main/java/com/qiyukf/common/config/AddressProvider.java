/*
 * Resolves server addresses, preferring fields from the current SDK session and falling back to
 * defaults when there is no session or the field is empty. LBS and link addresses fall back to the
 * environment that EnvFlags picked; the WAN proxy and NOS addresses fall back to fixed strings.
 */
package com.qiyukf.common.config;

import android.text.TextUtils;

import app.session2.SdkFacade;

/**
 * Server address collection utility class
 */
public class AddressProvider {

    // 连接服务器的URL
    public static final String getLbsAddress() {
        String address = SdkFacade.getSessionInfo() == null ? null : SdkFacade.getSessionInfo().lbsAddress;

        // TextUtils.isEmpty treats null and an empty string alike, so an empty session field also
        // selects the environment default.
        return TextUtils.isEmpty(address) ? EnvFlags.current.getLbsAddress() : address;
    }

    public static final String getLinkAddress() {
        String address = SdkFacade.getSessionInfo() == null ? null : SdkFacade.getSessionInfo().linkAddress;

        return TextUtils.isEmpty(address) ? EnvFlags.current.getLinkAddress() : address;
    }

    /**
     * Returns null in every case; neither the session nor the environment is consulted.
     */
    public static final String getReserveAddress() {
        return null;
    }

    public static final String getWanProxyAddress() {
        String address = SdkFacade.getSessionInfo() == null ? null : SdkFacade.getSessionInfo().wanProxyAddress;

        return TextUtils.isEmpty(address) ? "https://wanproxy.example/lbs" : address;
    }

    public static final String getNosAddress() {
        String address = SdkFacade.getSessionInfo() == null ? null : SdkFacade.getSessionInfo().nosAddress;

        return TextUtils.isEmpty(address) ? "nos-upload.example" : address;
    }
}

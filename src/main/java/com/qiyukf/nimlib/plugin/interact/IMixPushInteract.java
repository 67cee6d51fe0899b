/*
 * Gives a plugin whether MixPush is enabled and its token string.
 */
package com.qiyukf.nimlib.plugin.interact;

public interface IMixPushInteract extends BaseInteract {

    boolean isEnabled();

    String getToken();
}

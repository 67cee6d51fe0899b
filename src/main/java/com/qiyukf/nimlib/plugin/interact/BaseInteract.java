package com.qiyukf.nimlib.plugin.interact;

/**
 * Common parent of the plugin interaction interfaces.
 */
public interface BaseInteract {
}

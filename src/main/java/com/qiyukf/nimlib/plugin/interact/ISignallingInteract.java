/*
 * Hands a plugin a signalling payload as a plain Object, which callers must cast.
 */
package com.qiyukf.nimlib.plugin.interact;

public interface ISignallingInteract extends BaseInteract {

    Object getPayload();
}

/*
 * Gives a plugin the chat room's enabled flag, room id and extension string.
 */
package com.qiyukf.nimlib.plugin.interact;

public interface IChatRoomInteract extends BaseInteract {

    boolean isEnabled();

    String getRoomId();

    String getExtension();
}

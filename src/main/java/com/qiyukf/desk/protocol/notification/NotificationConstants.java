/*
 * Holds no members, and as a final class it cannot be subclassed.
 */
package com.qiyukf.desk.protocol.notification;

public final class NotificationConstants {
}

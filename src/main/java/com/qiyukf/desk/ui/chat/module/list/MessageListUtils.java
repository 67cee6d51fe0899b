package com.qiyukf.desk.ui.chat.module.list;

public final class MessageListUtils {
}

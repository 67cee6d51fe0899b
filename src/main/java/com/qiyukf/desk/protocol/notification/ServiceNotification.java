package com.qiyukf.desk.protocol.notification;

import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 服务通知。代码里没有处理它的地方，也没有给出它的 cmd，所以不带 ServiceCommand，登记时被跳过。
 */
public class ServiceNotification extends CommandAttachment {
}

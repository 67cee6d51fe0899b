package com.qiyukf.desk.protocol.notification;

import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 视频排队状态变化(cmd 99000)：视频排队列表(VideoCallFragment、WaitingVideoCallFragment、
 * WaitingSessionDialog)收到后重新拉取队列。只看 cmd。
 */
@ServiceCommand(99000)
public class QueueStatusNotification extends CommandAttachment {
}

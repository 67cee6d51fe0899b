package app.protocol.video;

import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 视频房间状态变化(cmd 11096)：通话中的页面(MainMeetingActivity、AnswerAndDialingActivity、
 * FloatingVideoWindowService)收到后重新取 token 再进房间。只看 cmd 与原始 JSON 里的 sessionid。
 */
@ServiceCommand(11096)
public class VideoRoomStatus extends CommandAttachment {
}

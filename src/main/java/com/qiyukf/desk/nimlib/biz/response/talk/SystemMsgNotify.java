package com.qiyukf.desk.nimlib.biz.response.talk;

import com.qiyukf.desk.nimlib.biz.response.ResponseID;

/**
 * p2p系统消息通知<br>
 */
@ResponseID(command = "3", service = 7)
public class SystemMsgNotify extends TalkNotify {

}

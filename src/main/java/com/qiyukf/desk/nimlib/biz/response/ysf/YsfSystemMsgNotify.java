package com.qiyukf.desk.nimlib.biz.response.ysf;

import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.biz.response.talk.SystemMsgNotify;

/**
 * p2p系统消息通知<br>
 */
@ResponseID(command = "3", service = 101)
public class YsfSystemMsgNotify extends SystemMsgNotify {

}

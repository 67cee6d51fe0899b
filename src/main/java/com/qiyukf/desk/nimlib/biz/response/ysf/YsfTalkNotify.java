package com.qiyukf.desk.nimlib.biz.response.ysf;

import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.biz.response.talk.TalkNotify;

/**
 * p2p文本消息通知<br>
 */
@ResponseID(command = "2", service = 101)
public class YsfTalkNotify extends TalkNotify {


}

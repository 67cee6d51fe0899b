package com.qiyukf.desk.nimlib.biz.response.ysf;

import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.biz.response.talk.TalkResponse;

/**
 * p2p文本消息请求<br>
 */
@ResponseID(command = "1", service = 101)
public class YsfTalkResponse extends TalkResponse {

}

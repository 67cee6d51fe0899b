package task;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import app.protocol.reply.TextReply;

/**
 * 处理指令回执
 */
public class ActionTask extends UIResponseHandler {

	@Override
	public void processResponse(Response cmd) {
		// The result stays null on failure. reply is called in both cases.
		String result = null;
		if (cmd.isSuccess()) {
			TextReply reply = (TextReply) cmd;
			result = reply.getText();
		}
		reply(cmd, result);
	}

}

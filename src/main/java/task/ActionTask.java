package task;

import command.BaseCommand;
import handler.TaskHandler;
import app.protocol.reply.TextReply;

/**
 * 处理指令回执
 */
public class ActionTask extends TaskHandler {

	@Override
	public void handle(BaseCommand cmd) {
		// The result stays null on failure. notifyResult is called in both cases.
		String result = null;
		if (cmd.isSuccess()) {
			TextReply reply = (TextReply) cmd;
			result = reply.getText();
		}
		notifyResult(cmd, result);
	}

}

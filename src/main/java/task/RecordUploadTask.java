/*
 * Turns a successful item-list reply into NosToken records and hands them to NosManager: slot 1
 * holds the object name, 2 the token, 3 the bucket and 4 the expiry.
 */
package task;

import com.qiyukf.desk.nimlib.net.http.upload.NosManager;
import com.qiyukf.desk.nimlib.net.http.upload.model.NosToken;

import java.util.ArrayList;
import java.util.List;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import app.persist.PersistableSparseArray;
import app.protocol.reply.ItemListReply;

public class RecordUploadTask extends UIResponseHandler {

	@Override
	public void processResponse(Response cmd) {
		List<NosToken> records = new ArrayList<>();
		if (cmd.isSuccess()) {
			ItemListReply reply = (ItemListReply)cmd;
			for (PersistableSparseArray item : reply.getItems()) {
				NosToken record = new NosToken();
				record.setBucket(item.getString(3));
				record.setToken(item.getString(2));
				record.setObjectName(item.getString(1));
				record.setExpire(item.getInt(4));
				records.add(record);
			}
		}
		// Also called after a failed reply, with an empty list.
		NosManager.getInstance().addTokens(records);
	}

}

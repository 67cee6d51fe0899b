package task;

import com.qiyukf.rpccommon.http.upload.a_2;
import com.qiyukf.rpccommon.http.upload.model.d_2;

import java.util.ArrayList;
import java.util.List;

import command.BaseCommand;
import handler.TaskHandler;
import app.persist.PersistableSparseArray;
import app.protocol.reply.ItemListReply;

public class RecordUploadTask extends TaskHandler {

	@Override
	public void handle(BaseCommand cmd) {
		// The list stays empty when the command failed. The call at the end runs either way.
		List<d_2> records = new ArrayList<>();
		if (cmd.isSuccess()) {
			ItemListReply reply = (ItemListReply)cmd;
			for (PersistableSparseArray item : reply.getItems()) {
				d_2 record = new d_2();
				record.j(item.getString(3));
				record.m(item.getString(2));
				record.l(item.getString(1));
				record.k(item.getInt(4));
				records.add(record);
			}
		}
		a_2.h().c(records);
	}

}

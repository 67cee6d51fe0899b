package com.qiyukf.desk.dc;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.qiyukf.desk.dc.http.HttpPoster;
import com.qiyukf.desk.dc.util.DeviceIdUtil;
import com.qiyukf.logmodule.Logger;

import java.util.HashMap;
import java.util.Map;

import app.BaseApplication;

/**
 * Each intent is handled one at a time off the main thread, and only the
 * "com.qiyukf.SHANGCHUAN_ALL" action does anything; every other action is ignored.
 */
public class WatcherService extends IntentService {

	public WatcherService() {
		super("WatcherService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (TextUtils.equals(action, "com.qiyukf.SHANGCHUAN_ALL")) {
			DataCollector collector = DataCollector.getInstance();
			String data = null;
			// The collector reads from this context in getAllData, so it has to be set before that
			// call.
			collector.context = this;
			String eventType = "event_all";
			switch (eventType) {
			case "event_all":
				data = collector.getAllData();
				break;
			default:
				break;
			}
			// Null or empty data means nothing is posted.
			if (!TextUtils.isEmpty(data)) {
				Logger.info("posting data to DCServer, data=", data);
				DataUploader uploader = DataUploader.getInstance();
				DataCollector.UploadCallback callback = new DataCollector.UploadCallback(collector);
				try {
					HttpPoster poster = HttpPoster.getInstance();
					Map<String, String> headers = new HashMap<>(6);
					headers.put("Content-Type", "application/x-www-form-urlencoded");
					headers.put("nt-source", "qy");
					headers.put("nt-appid", "YOUR_APP_ID");
					headers.put("nt-system", "2");
					headers.put("nt-deviceid", DeviceIdUtil.getDeviceId(BaseApplication.getInstance()));
					headers.put("nt-deviceid2", DeviceIdUtil.getSecondDeviceId(BaseApplication.getInstance()));
					headers.put("nt-deviceid3", Build.SERIAL);
					headers.put("nt-version", "2.23.0");
					headers.put("nt-time", String.valueOf(System.currentTimeMillis()));
					headers.put("Content-Encoding", "gzip");
					DataUploader.ResponseHandler handler = new DataUploader.ResponseHandler(uploader, callback);
					// The post runs on its own thread, so this method returns before any response.
					// The catch only covers failures while building or starting the request; later
					// errors reach the handler.
					new Thread(poster.new PostTask("https://collector.example/statistic/postData", headers, data,
							handler)).start();
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.info("post data error, e=", e.getMessage());
				}
			}
		}
	}

}

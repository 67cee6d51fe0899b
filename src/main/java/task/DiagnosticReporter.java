/*
 * Handles a server notice by sending a snapshot of the SDK log and then starting a log-module
 * upload for the last day. The snapshot path runs writeLogSnapshot, then zipPath, deletes the
 * plain snapshot and calls uploadLogFile. A successful upload reports the URL through
 * UploadLogRequest and deletes the zip. The snapshot starts with a device-info header built from
 * the memory, storage and network queries.
 */
package task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.crypto.TextUtil;
import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.desk.nimlib.biz.request.misc.UploadLogRequest;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.net.http.upload.NosManager;
import com.qiyukf.desk.nimlib.net.http.upload.UploadCallback;
import app.core.AppContext;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.module.log.UploadPulseService;
import com.qiyukf.module.log.entry.LogConstants;
import com.qiyukf.module.log.entry.TaskBean;
import com.qiyukf.desk.util.storage.StorageType;
import util2.NetworkUtils;
import util2.TimeUtil;

/**
 * 写log文件并上传（服务器通知 UploadLogNotify 6/3 的处理者，上传后以 UploadLogRequest 6/4 回报地址）
 */
public class DiagnosticReporter extends BaseResponseHandler {

	/**
	 * 日志模块的问题日志任务覆盖的时长：最近一天
	 */
	private static final long PULSE_RANGE = 24L * 3600 * 1000;

	@Override
	public void processResponse(Response response) {
		// Runs the snapshot upload before the pulse task is started.
		sendPendingLogs();
		// 日志模块的日志作为一个上传任务交给 UploadPulseService，结果回报给日志服务器
		long now = System.currentTimeMillis();
		String taskId = TextUtil.randomUuidNoDash();
		// The task window runs from now minus PULSE_RANGE to now, and the same random id fills two
		// of the TaskBean fields.
		UploadPulseService.startPulseService(AppContext.getContext(),
				new TaskBean(now - PULSE_RANGE, now, taskId, LogConstants.APP_LOG, "all", taskId));
	}

	/**
	 * 格式化磁盘可用比例与总容量
	 */
	private static String formatDiskUsage() {
		long[] disk = queryStorageStats();
		long total = disk[0];
		long free = disk[1];
		// Zero totals come from queryStorageStats when storage could not be read, and they are
		// shown as "--".
		if (total <= 0) return "--";
		// This is the free share, not the used share. Example: total 64 GB with 16 GB free gives
		// "25.0% [64.00 GB]".
		float usage = free * 100f / total;
		return String.format(Locale.US, "%.01f%%", usage) + " [" + formatBytes(total) + "]";
	}

	/**
	 * 格式化运行信息
	 */
	private static String buildDeviceInfo() {
		// Insertion order keeps the header lines in this order; the keys are padded so the values
		// line up.
		Map<String, String> info = new LinkedHashMap<>();
		info.put("   time: ", TimeUtil.nowString());
		info.put(" device: ", Build.MANUFACTURER + " " + Build.MODEL);
		info.put("android: ", Build.VERSION.RELEASE);
		info.put(" system: ", Build.DISPLAY);
		// Reported as raw bytes, not passed through formatBytes.
		info.put("    ram: ", String.valueOf(queryAvailableMemory()));
		info.put("   disk: ", formatDiskUsage());
		info.put("network: ", NetworkUtils.getNetworkTypeName(AppContext.getContext()));

		Iterator<?> iter = info.entrySet().iterator();
		StringBuilder str = new StringBuilder();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			if (entry == null) {
				continue;
			}
			str.append(entry.getKey())
					.append(entry.getValue())
					.append(System.getProperty("line.separator"));
		}
		// Ends the header with a blank line, a separator and another blank line before the log
		// text.
		str.append(System.getProperty("line.separator"))
				.append("========================")
				.append(System.getProperty("line.separator"))
				.append(System.getProperty("line.separator"));
		return str.toString();
	}

	/**
	 * 获取存储空间信息
	 * @return 总空间与可用空间
	 */
	private static long[] queryStorageStats() {
		// Both entries stay zero when there is no context or directory, or when StatFs throws.
		long[] stats = new long[2];
		Context context = AppContext.getContext();
		if (context == null) {
			return stats;
		}
		try {
			// The app's external files directory is preferred, with internal storage as the
			// fallback.
			File dir = context.getExternalFilesDir(null);
			if (dir == null) {
				dir = context.getFilesDir();
			}
			if (dir == null) {
				return stats;
			}
			StatFs stat = new StatFs(dir.getPath());
			long blockSize = stat.getBlockSizeLong();
			long blockCount = stat.getBlockCountLong();
			long availCount = stat.getAvailableBlocksLong();
			stats[0] = blockCount * blockSize;
			stats[1] = blockSize * availCount;
		} catch (RuntimeException e) {
			// ignore
		}
		return stats;
	}

	/**
	 * 获取当前可用内存，返回数据以字节为单位。
	 */
	private static long queryAvailableMemory() {
		ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 格式化容量
	 */
	private static String formatBytes(long bytes) {
		// Uses binary units, so 1536 gives "1.50 KB" and 3221225472 gives "3.00 GB"; values under
		// 1024 are still shown in KB, for example 512 gives "0.50 KB".
		if (bytes >= 1024 * 1024 * 1024) { // more than 1G
			float fsize = bytes / (1024f * 1024 * 1024);
			return String.format(Locale.US, "%.02f GB", fsize);
		} else if (bytes >= 1024 * 1024) { // more than 1M
			float fsize = bytes / (1024f * 1024);
			return String.format(Locale.US, "%.02f MB", fsize);
		} else {
			float fsize = bytes / 1024f;
			return String.format(Locale.US, "%.02f KB", fsize);
		}
	}

	/**
	 * 把上传后的文件地址作为消息发出。
	 *
	 * @param msg 消息内容
	 */
	private static void logMessage(String msg) {
		UploadLogRequest request = new UploadLogRequest(msg);
		UICore.sharedInstance().sendRequest(request, RetryPolicy.NULL);
	}

	/**
	 * 把日志和设备信息写到临时文件
	 * @return 临时文件路径，没有日志文件时为 null
	 */
	private static String writeLogSnapshot() {
		String input = FileStorage.getReadPath("nim_sdk.log", StorageType.TYPE_LOG);
		// With no readable log path, null is returned and sendPendingLogs does nothing.
		if (TextUtils.isEmpty(input)) {
			return null;
		}
		// The millisecond timestamp keeps each snapshot name distinct from the source log.
		String output = FileStorage.getWritePath("nim_sdk_" + System.currentTimeMillis() + ".log", StorageType.TYPE_LOG);

		FileWriter fw = null;
		FileReader fr = null;
		try {
			fw = new FileWriter(output);
			fw.write(buildDeviceInfo());
			fr = new FileReader(input);
			long len = new File(input).length();
			// 网络类型不为 1 时只保留日志末尾 500KB
			if (NetworkUtils.getNetworkType(AppContext.getContext()) != 1 && len > 500 * 1024) {
				fr.skip(len - (500 * 1024));
			}
			char[] buf = new char[1024];
			for (int n; (n = fr.read(buf)) != -1; ) {
				fw.write(buf, 0, n);
			}
		} catch (IOException e) {
			// On an IOException the partly written output path is still returned; the caller only
			// checks that the file exists.
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return output;
	}

	/**
	 * 上传日志文件
	 */
	private static void uploadLogFile(final String path) {
		NosManager.getInstance().upload(path, null, path, new UploadCallback<Object>() {
			@Override
			public void onFailure(Object key, int code, String msg) {
				// 上传失败时保留文件
			}

			@Override
			public void onSuccess(Object key, String url) {
				// The zip is deleted only after the URL has been reported. After a failure or
				// cancel the zip stays on disk.
				logMessage(url);
				new File(path).delete();
			}

			@Override
			public void onCanceled(Object key) {
			}

			@Override
			public void onProgress(Object key, long uploaded, long total) {
			}
		});
	}

	/**
	 * 发送带日志的文件
	 * (one at a time: where the push and UI sides share a process, both handle 6/3, and two snapshots of one
	 * millisecond would share a name)
	 */
	public static synchronized void sendPendingLogs() {
		final String logFilePath = writeLogSnapshot();
		// Nothing is zipped or uploaded if no snapshot was produced.
		if (logFilePath == null || !new File(logFilePath).exists()) {
			return;
		}

		try {
			String fileName = TextUtil.randomUuidNoDash();
			String zipPath = FileStorage.getWritePath(fileName, StorageType.TYPE_LOG);
			zipPath(logFilePath, zipPath);
			// Reached only when zipping succeeded. If zipPath throws, the plain snapshot stays on
			// disk and the exception is swallowed below.
			new File(logFilePath).delete();
			uploadLogFile(zipPath);
		} catch (Exception e) {
		}
	}

	/**
	 * 压缩单个文件
	 */
	private static void zipPath(String inputPath, String outputPath) throws Exception {
		// The stream is closed in finally, so the output file is released even when adding the
		// entry fails.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputPath)));
		try {
			addToZip(inputPath, out);
			out.finish();
		} finally {
			out.close();
		}
	}

	/**
	 * 添加到压缩文件
	 */
	private static void addToZip(String filePath, ZipOutputStream out) throws Exception {
		if (out == null) {
			return;
		}
		File file = new File(filePath);
		// 判断是不是文件
		if (file.isFile()) {
			// A single file is stored under its bare name, without its directory.
			ZipEntry entry = new ZipEntry(file.getName());
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			try {
				out.putNextEntry(entry);
				int count;
				byte[] buf = new byte[1024 * 4];
				while ((count = bis.read(buf)) != -1) {
					out.write(buf, 0, count);
				}
				out.closeEntry();
			} finally {
				bis.close();
			}
		} else {
			String[] children = file.list();
			if (children.length <= 0) {
				// An empty directory still gets an entry whose name ends in the path separator.
				ZipEntry entry = new ZipEntry(filePath + File.separator);
				out.putNextEntry(entry);
				out.closeEntry();
			}
			for (int i = 0; i < children.length; i++) {
				addToZip(filePath + File.separator + children[i], out);
			}
		}
	}

}

/*
 * Uploads a local file in chunks over HTTP, resuming from a server-side offset when an upload
 * context is supplied. upload() runs the steps in order: it makes sure an LBS address is cached,
 * fills in the content MD5, asks the servers for the resume offset, checks that offset, and then
 * calls putFile. putFile tries the upload servers one by one for each chunk, and each chunk goes
 * through retryPutFile and post(). Every outcome goes through onCompleted, which calls the
 * callback; setCallback must come before upload because the callback is called without a null
 * check. cancel() may run on another thread: it sets the volatile flag that every loop checks and
 * aborts the request held in get or post.
 */
package com.qiyukf.desk.nimlib.net.http.upload.core;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.desk.nimlib.config.Servers;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.net.http.upload.NosManager;
import com.qiyukf.desk.nimlib.net.http.upload.exception.InvalidOffsetException;
import com.qiyukf.desk.nimlib.net.http.upload.model.CallRet;
import com.qiyukf.desk.nimlib.net.http.upload.model.Callback;
import com.qiyukf.desk.nimlib.net.http.upload.model.HttpResult;
import com.qiyukf.desk.nimlib.net.http.upload.model.StatisticItem;
import com.qiyukf.desk.nimlib.net.http.upload.model.WanNOSObject;
import com.qiyukf.desk.nimlib.net.http.upload.protocol.NosProtocol;
import com.qiyukf.desk.nimlib.net.http.upload.util.FileInput;
import com.qiyukf.desk.nimlib.net.http.upload.util.Http;
import com.qiyukf.desk.nimlib.net.http.upload.util.Util;
import com.qiyukf.desk.utils.string.MD5;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NosUploader {

	private static final String LOGTAG = Util.makeLogTag(NosUploader.class);

	/**
	 * Byte position where the first chunk starts, filled from the break-offset query; putFile
	 * moves forward only its own parameter copy, so chunk uploads never change this field.
	 */
	protected long offset;

	protected String token;

	protected String fileName;

	protected File file;

	protected StatisticItem statistic;

	/**
	 * Server-issued context of a resumable upload; null or empty starts a fresh upload, and
	 * putFile replaces it with the context returned by each successful chunk.
	 */
	protected String uploadContext;

	protected String bucketName;

	/**
	 * Volatile because cancel() can be called from another thread while upload's loops are reading
	 * it.
	 */
	protected volatile boolean canceled = false;

	private Callback callback;

	protected Object fileParam;

	protected Context context;

	/**
	 * Holds the request in flight so abort() can interrupt it; each request method sets it back to
	 * null in its finally block.
	 */
	protected volatile HttpPost post;

	protected volatile HttpGet get;

	protected boolean isHttps;

	protected WanNOSObject meta;

	/**
	 * Only stores the arguments; each uploader gets its own StatisticItem for timings, codes and
	 * retry counts.
	 */
	public NosUploader(Context context, String token, String bucketName, String fileName, File file, Object fileParam, String uploadContext,
			boolean isHttps, WanNOSObject meta) {
		this.context = context;
		this.token = token;
		this.bucketName = bucketName;
		this.fileName = fileName;
		this.file = file;
		this.fileParam = fileParam;
		this.uploadContext = uploadContext;
		this.isHttps = isHttps;
		this.statistic = new StatisticItem();
		this.meta = meta;
	}

	public void setCallback(Callback cb) {
		this.callback = cb;
	}

	/**
	 * The flag is set before the abort so that a loop seeing the aborted request's failure also
	 * sees canceled and stops instead of retrying.
	 */
	public void cancel() {
		NimLog.d(LOGTAG, "uploading is canceling");
		canceled = true;
		abort();
	}

	/**
	 * Returns null without calling the callback if already canceled; otherwise every path except
	 * the early LBS return ends in onCompleted, which has already called the callback.
	 */
	public CallRet upload() {
		CallRet result = null;
		if (canceled) {
			return result;
		}
		try {

			statistic.setNetEnv(Util.getNetWorkType(context));

			statistic.setClientIP(Util.getIPAddress());

			// Non-null only when the LBS query failed, and the callback has already been called in
			// that case.
			result = queryLbs();
			if (result != null) {
				return result;
			}

			// The MD5 is computed once over the whole file and stored in meta, which post() passes
			// to Util.addHeaders for every chunk.
			if (TextUtils.isEmpty(meta.getContentMD5())) {
				String md5 = MD5.getStreamMD5(file.getPath());
				meta.setContentMD5(md5);
			}

			long uploadStartTime = System.currentTimeMillis();
			// 404 means the server no longer knows this context, so the upload starts over with no
			// context from offset 0; 200 supplies the resume offset; any other status ends the
			// upload with that code.
			if (uploadContext != null && !uploadContext.equals("")) {
				// get break offset;
				HttpResult queryOffsetResult = getBreakOffset(context, bucketName, fileName, uploadContext, token, isHttps);
				if (queryOffsetResult.getStatusCode() == 404) {
					uploadContext = null;
				} else if (queryOffsetResult.getStatusCode() == 200) {
					offset = queryOffsetResult.getMsg().getInt("offset");
				} else {
					CallRet callRet = new CallRet(fileParam, uploadContext, queryOffsetResult.getStatusCode(),
							Util.getResultString(queryOffsetResult, "requestID"),
							Util.getResultString(queryOffsetResult, "callbackRetMsg"), queryOffsetResult.getMsg().toString(),
							null);
					result = onCompleted(callRet);
					return result;
				}
			}

			// Example: a 1000-byte file with server offset 1000 leaves nothing to send and yields
			// code 699; an empty file is allowed with offset 0, and a negative offset is always
			// rejected.
			if ((offset >= file.length() && file.length() != 0) || offset < 0) {
				result = new CallRet(fileParam, uploadContext, 699, "", "", null,
						new InvalidOffsetException("offset is invalid in server side, with offset: " + offset + ", file length: " + file.length()));
				onCompleted(result);
				return result;
			}

			// put file
			HttpResult putResult = putFile(context, file, offset, NosManager.getConf().getChunkSize(), bucketName, fileName, token, uploadContext,
					isHttps);
			// putFile gives null when it throws, or when no post was made; that
			// case is reported as 500.
			if (putResult == null) {
				putResult = new HttpResult(500, new JSONObject(), null);
			}

			// The measured time covers the break-offset query and the chunk uploads; the MD5 work
			// comes before the start mark and is not counted.
			long uploadEndTime = System.currentTimeMillis();
			statistic.setUploaderUseTime(uploadEndTime - uploadStartTime);
			statistic.setUploaderHttpCode(putResult.getStatusCode());
			CallRet callRet = new CallRet(fileParam, uploadContext, putResult.getStatusCode(), Util.getResultString(putResult, "requestID"),
					Util.getResultString(putResult, "callbackRetMsg"), putResult.getMsg().toString(), null);
			result = onCompleted(callRet);
			return result;
		} catch (Exception e) {
			NimLog.e(LOGTAG, "offset result exception", e);
			result = new CallRet(fileParam, uploadContext, 799, "", "", null, e);
			onCompleted(result);
		}
		return result;
	}

	/**
	 * Runs only when no LBS data is cached under that key. On 200 it stores the reply with
	 * Util.setLBSData so later uploads skip the query and returns null. On any other status it
	 * reports through onCompleted and returns the result, which makes upload stop.
	 */
	private CallRet queryLbs() throws JSONException {
		// query the lbs address when none is cached
		CallRet result = null;
		if (Util.getData(context, "netease_pomelo_nos_lbs") == null) {
			NimLog.d(LOGTAG, "get lbs address");
			long startLBSTime = System.currentTimeMillis();
			HttpResult lbsHttpResult = executeQueryTask(NosProtocol.buildLBSUrl(Servers.getNosLbs()), context, null);
			long endLBSTime = System.currentTimeMillis();
			statistic.setLbsUseTime(endLBSTime - startLBSTime);
			if (lbsHttpResult.getStatusCode() == 200) {
				JSONObject lbsObject = lbsHttpResult.getMsg();
				statistic.setLbsIP(lbsObject.getString("lbs"));
				NimLog.d(LOGTAG, "LBS address result: " + lbsObject.toString());
				Util.setLBSData(context, lbsObject);
			} else {
				statistic.setLbsSucc(1);
				statistic.setLbsHttpCode(400);
				String msg = "";
				if (lbsHttpResult != null) {
					msg = lbsHttpResult.getMsg().toString();
				}
				result = new CallRet(fileParam, uploadContext, lbsHttpResult.getStatusCode(),
						Util.getResultString(lbsHttpResult, "requestID"),
						Util.getResultString(lbsHttpResult, "callbackRetMsg"), msg, null);
				onCompleted(result);
			}
		}

		return result;
	}

	/**
	 * Cancellation overrides any real outcome: even a 200 is replaced by a 600 result sent to
	 * onCanceled. Success requires both 200 and no exception. The returned result may therefore
	 * differ from the one passed in.
	 */
	private CallRet onCompleted(CallRet result) {

		if (canceled) {
			statistic.setUploaderSucc(2);
			statistic.setUploaderHttpCode(600);
			result = new CallRet(fileParam, uploadContext, 600, "", "", "uploading is cancelled", null);
			callback.onCanceled(result);
		} else if (result.getHttpCode() == 200 && result.getException() == null) {
			statistic.setUploaderSucc(0);
			callback.onSuccess(result);
		} else {
			statistic.setUploaderSucc(1);
			callback.onFailure(result);
			NimLog.w(LOGTAG, "upload error with code: " + result.getHttpCode());
		}

		return result;
	}

	/**
	 * For each chunk of min(chunkSize, remaining) bytes, tries the upload servers in order. A 200
	 * takes the server's offset and context and moves to the next chunk. 403 and 520 return at
	 * once, and any other status moves on to the next server. Example: a 10-byte file with chunk
	 * size 4 sends 4, 4, then 2 bytes.
	 */
	private HttpResult putFile(Context context, File file, long offset, int chunkSize, String bucketName, String fileName, String token,
			String uploadContext, boolean isHttps) {
		long fileSize = file.length();
		statistic.setFileSize(fileSize);
		NimLog.d(LOGTAG, "file length is: " + fileSize);
		// Despite its name, true means keep looping; it turns false once every server has failed
		// for one chunk, or after an empty file has been sent.
		boolean lastTime = true;
		HttpResult result = null;
		// Writes the field so the CallRet built in upload carries the most recent context.
		this.uploadContext = uploadContext;

		try {
			FileInput input = Util.fromInputStream(context, file, fileName);

			int i = 0;

			while (lastTime && (offset < fileSize || (offset == 0 && fileSize == 0)) && !canceled) {
				boolean first = false;
				int size = (int) Math.min(chunkSize, fileSize - offset);
				NimLog.d(LOGTAG, "upload block size is: " + size);
				String[] uploadServers = Util.getUploadServer(context, isHttps);
				byte[] chunkData = input.read(offset, size);
				int uploadRetryCount = 0;
				for (String uploadServer : uploadServers) {
					// Marks the chunk that reaches the end of the file; buildPostDataUrl receives
					// it as the last-block flag.
					if (size + offset >= fileSize) {
						NimLog.d(LOGTAG, "upload block is the last block");
						first = true;
					}
					statistic.setUploaderIP(uploadServer);
					String url = NosProtocol.buildPostDataUrl(uploadServer, bucketName, fileName, this.uploadContext, offset, first);
					result = retryPutFile(url, token, context, chunkData);
					if (canceled) { // cancel
						return result;
					}
					int status = result.getStatusCode();

					if (status == 200) {
						// The next chunk starts at the offset the server reports, not at offset +
						// size.
						offset = result.getMsg().getInt("offset");
						String newUploadContext = result.getMsg().getString("context");
						// Also fires on the first chunk of a fresh upload, because the old context
						// is null there and equals returns false.
						if (!newUploadContext.equals(this.uploadContext)) {
							callback.onUploadContextCreate(fileParam, this.uploadContext, newUploadContext);
						}
						this.uploadContext = newUploadContext;
						callback.onProcess(fileParam, offset, fileSize);
						i++;
						NimLog.d(LOGTAG, "http post success, offset: " + offset + ", len: " + fileSize + ", this is " + i + " block uploaded");
						if (offset == 0 && fileSize == 0) {
							lastTime = false;
						}
						break;
					} else if (status == 403) {
						// header err;
						NimLog.w(LOGTAG, "token is expired, offset: " + offset);
						return result;
					} else if (status == 520) {
						NimLog.w(LOGTAG, "callback error.");
						return result;
					}
					// With three servers, the third failure of the same chunk sets lastTime false;
					// the while loop then ends, and the last failed result is returned.
					statistic.setUploadRetryCount(++uploadRetryCount);

					if (uploadRetryCount >= uploadServers.length) {
						lastTime = false;
						NimLog.w(LOGTAG, "upload block failed with all tries, offset: " + offset);
					}
					NimLog.w(LOGTAG, "http post failed: " + uploadRetryCount);
				}
			}
		} catch (Exception e) {
			NimLog.e(LOGTAG, "upload block exception", e);
			// A read error or a missing reply field gives null, which upload reports as 500.
			result = null;
		}
		return result;
	}

	/**
	 * Stores the GET in the field so abort() can interrupt it. A missing response, status line or
	 * entity gives 899. Any exception, including a body that is not JSON, gives 799 with the
	 * exception attached.
	 */
	private HttpResult executeQueryTask(String url, Context context, Map<String, String> headers) {
		try {
			get = Util.newGet(url);

			if (headers != null) {
				get = (HttpGet) Util.setHeader(get, headers);
			}
			HttpResponse response = Http.getHttpClient(context).execute(get);
			if (response != null && response.getStatusLine() != null && response.getEntity() != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				String responedStr = EntityUtils.toString(response.getEntity());
				NimLog.d(LOGTAG, "code: " + statusCode + ", result: " + responedStr);
				JSONObject responedObject = new JSONObject(responedStr);
				return new HttpResult(statusCode, responedObject, null);
			} else {
				return new HttpResult(899, new JSONObject(), null);
			}
		} catch (Exception e) {
			NimLog.e(LOGTAG, "http get task exception", e);
			return new HttpResult(799, new JSONObject(), e);
		} finally {
			get = null;
		}
	}

	/**
	 * Asks each server through retryQuery and stops at the first 200 or 404; otherwise it returns
	 * the last server's result. An exception turns into 500 only when no result was obtained yet.
	 */
	private HttpResult getBreakOffset(Context context, String bucketName, String fileName, String uploadContext, String token, boolean isHttps) {
		String[] uploadServers = Util.getUploadServer(context, isHttps);
		NimLog.d(LOGTAG, "upload servers: " + Arrays.toString(uploadServers));
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-nos-token", token);
		HttpResult result = null;
		try {
			for (String uploadServer : uploadServers) {
				String url = NosProtocol.buildQueryUrl(uploadServer, bucketName, fileName, uploadContext);
				NimLog.d(LOGTAG, "break query upload server url: " + url);
				result = retryQuery(url, context, headers);
				if (canceled) { // cancel
					return result;
				}

				if (result.getStatusCode() == 200 || result.getStatusCode() == 404) {

					return result;
				}
			}
		} catch (Exception e) {
			NimLog.e(LOGTAG, "get break offset exception", e);
			if (result == null) {
				result = new HttpResult(500, new JSONObject(), null);
			}
		}
		return result;
	}

	/**
	 * Makes up to getQueryRetryCount attempts and returns at once on 200 or 404; any other status
	 * counts one query retry. Returns null if the count is zero or less, or if canceled before the
	 * first attempt.
	 */
	private HttpResult retryQuery(String url, Context context, Map<String, String> headers) throws JSONException {
		int i = 0;
		int queryRetryTimes = NosManager.getConf().getQueryRetryCount();
		HttpResult result = null;
		while (i++ < queryRetryTimes) {
			if (canceled) { // cancel
				break;
			}
			NimLog.d(LOGTAG, "query offset with url: " + url + ", retry times: " + i);
			result = executeQueryTask(url, context, headers);
			if (result.getStatusCode() == 200) {
				JSONObject msg = result.getMsg();
				NimLog.d(LOGTAG, "get break offset result:" + msg.toString());
				return result;
			}
			statistic.setQueryRetryCount(statistic.getQueryRetryCount() + 1);
			if (result.getStatusCode() == 404) {
				NimLog.d(LOGTAG, "upload file is expired in server side.");
				return result;
			}
		}

		return result;
	}

	/**
	 * Posts the same chunk up to getChunkRetryCount times. 403, 500 and 520 are returned at once
	 * without retrying; 799 and 899 set a negative offset so that they retry.
	 */
	private HttpResult retryPutFile(String url, String token, Context context, byte[] chunkData) {

		int i = 0;
		int count = NosManager.getConf().getChunkRetryCount();
		NimLog.d(LOGTAG, "user set the retry times is : " + count);
		// Stays -1 unless a 200 reply supplies an offset, so every other result counts as a
		// failure; a 200 whose body lacks offset or context also retries.
		int offset = -1;
		HttpResult result = null;

		try {
			while (i++ < count && !canceled) {
				NimLog.d(LOGTAG, "put block to server side with url: " + url + ", length: " + chunkData.length + ", retryTime: " + i);
				result = post(url, chunkData);
				if (canceled) { // cancel
					return result;
				}
				int statusCode = result.getStatusCode();

				switch (statusCode) {
					case 200:
						NimLog.d(LOGTAG, "http post result is back, result:" + result.toString() + ", retryTime: " + i);
						JSONObject response = result.getMsg();
						if (response != null && response.has("context") && response.has("offset")) {
							offset = result.getMsg().getInt("offset");
							NimLog.d(LOGTAG, "http post result success with context: " + context + ", offset: " + offset);
						}
						break;
					case 403:
						return result;
					case 500:
						return result;
					case 520:
						return result;
					case 799:
						offset = -4;
						break;
					case 899:
						offset = -5;
						break;
					default:
						break;
				}
				// Only a 200 whose body carries a positive offset, or offset 0 for an empty chunk,
				// counts as a successful chunk. Every other result uses up one retry.
				if (offset > 0 || (offset == 0 && chunkData.length == 0)) {
					NimLog.d(LOGTAG, "retryPutFile with success result: " + offset);
					return result;
				}
				statistic.setChunkRetryCount(statistic.getChunkRetryCount() + 1);
			}
		} catch (Exception e) {
			// An exception here, for example a non-integer offset, ends the retries and returns
			// the last result, whose status putFile then reads.
			NimLog.e(LOGTAG, "put file exception", e);
		}

		return result;
	}

	/**
	 * Sends the token header, the meta headers and the chunk as the body; a reply body of any
	 * status that is not JSON gives 799.
	 */
	private HttpResult post(String url, byte[] chunkData) {
		NimLog.d(LOGTAG, "http post task is executing");
		HttpResult httpResult = null;
		try {
			post = Util.newPost(url);
			post.addHeader("x-nos-token", token);
			if (meta != null) {
				Util.addHeaders(post, meta);
			}
			HttpEntity entity = buildHttpEntity(chunkData);
			post.setEntity(entity);

			HttpResponse response = null;

			response = Http.getHttpClient(context).execute(post);
			if (response != null && response.getStatusLine() != null && response.getEntity() != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				String result = EntityUtils.toString(response.getEntity());
				if (statusCode == 200) {
					NimLog.d(LOGTAG, "http post response is correct, response: " + result);
				} else {
					NimLog.d(LOGTAG, "http post response is failed, status code: " + statusCode);
				}
				httpResult = new HttpResult(statusCode, new JSONObject(result), null);
			} else {
				httpResult = new HttpResult(899, new JSONObject(), null);
			}
			return httpResult;
		} catch (Exception e) {
			NimLog.d(LOGTAG, "http post exception", e);
			httpResult = new HttpResult(799, new JSONObject(), e);
		} finally {
			post = null;
		}
		return httpResult;
	}

	private HttpEntity buildHttpEntity(byte[] chunkData) throws IOException {
		HttpEntity entity = new ByteArrayEntity(chunkData);
		return entity;
	}

	/**
	 * Aborts whichever request is in flight; each abort has its own try so a failure on the GET
	 * does not skip the POST.
	 */
	private void abort() {
		if (get != null) {
			try {
				get.abort();
			} catch (Exception e) {
				NimLog.d(LOGTAG, "get method abort exception", e);
			}
		}
		if (post != null) {
			try {
				post.abort();
			} catch (Exception e) {
				NimLog.d(LOGTAG, "post method abort exception", e);
			}
		}
	}
}

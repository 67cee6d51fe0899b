/*
 * Runs three image-recognition requests: submitting an image for recognition, fetching a
 * recognition task's result by task code, and reading whether image recognition is enabled in the
 * settings. Each posts through HttpUtils to a URL from buildUrl. requestWithCallback then observes
 * on the main scheduler, maps a code-200 response with the call's ResultMapper, and reports code,
 * result and message to an OcrCallback, reporting 500 on failure. All subscriptions go into one
 * CompositeDisposable; after dispose, RxJava also disposes anything added later, so the client
 * cannot be reused.
 */
package app.chat.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.model3.OcrResult;
import app.model3.TaskResult;

import app.http.HttpUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import com.qiyukf.logmodule.Logger;

import app.mainthread.MainThreadScheduler;

import io.reactivex.Single;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.api.StatusHolder;

public class OcrClient extends BaseApi {
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Null becomes an empty string, so a null task code is sent as "taskCode=". URLEncoder turns
     * "a b" into "a+b". If the encoding is unsupported, the raw value is returned.
     */
    private static String encodeUtf8(String value) {
        if (value == null) {
            value = "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException unused) {
            if (value == null) {
                value = "";
            }
            return value;
        }
    }

    /**
     * Unlike BaseApi.subscribe, the Disposable is kept so dispose can cancel pending requests.
     */
    private <T> void requestWithCallback(Single<ApiResponse> stream, final OcrCallback<T> ocrCallback, final ResultMapper<T> resultMapper) {
        Disposable subscribeCallbacks = stream.observeOn(MainThreadScheduler.getMainScheduler()).subscribe(
                apiResponse -> handleResponse(resultMapper, ocrCallback, apiResponse),
                th -> handleError(ocrCallback, th));
        this.disposables.add(subscribeCallbacks);
    }

    // Only a response with code 200 is mapped; a missing response is reported as 500
    private static void handleResponse(ResultMapper resultMapper, OcrCallback ocrCallback, ApiResponse apiResponse) throws Exception {
        String message;
        // The mapper runs only for code 200. Any other code still reaches the callback with the
        // server's code and message and a null result.
        Object result = (apiResponse == null || apiResponse.getCode() != 200) ? null : resultMapper.map(apiResponse);
        if (ocrCallback != null) {
            int code = 500;
            if (apiResponse != null) {
                code = apiResponse.getCode();
            }
            if (apiResponse != null) {
                message = apiResponse.getMessage();
            } else {
                message = null;
            }
            ocrCallback.onResult(code, result, message);
        }
    }

    /**
     * A failed request is logged and reported as code 500 with no result or message.
     */
    private static void handleError(OcrCallback ocrCallback, Throwable th) throws Exception {
        Logger.error("ImageOcrClient", "request failed", th);
        if (ocrCallback != null) {
            ocrCallback.onResult(500, null, null);
        }
    }

    private static String mapRecognizeResult(ApiResponse apiResponse) {
        // Data is turned into text with String.valueOf; missing data gives null.
        if (apiResponse.getData() == null) {
            return null;
        }
        return String.valueOf(apiResponse.getData());
    }

    private static TaskResult mapTaskResult(ApiResponse apiResponse) {
        // Null data maps to a pending task, non-object data to an invalid one, and an object to a
        // completed OcrResult.
        Object data = apiResponse.getData();
        if (data == null) {
            return TaskResult.pending();
        }
        if (!(data instanceof JSONObject)) {
            return TaskResult.invalid();
        }
        return TaskResult.completed(new OcrResult((JSONObject) data));
    }

    // Reads the image recognition switch from the returned setting list
    private static Boolean mapOcrConfig(ApiResponse apiResponse) {
        JSONArray settingList;
        // Data may be an object or a JSON string; anything unreadable leaves settingList null and
        // gives FALSE.
        JSONObject jsonObject = toJsonObject(apiResponse.getData());
        if (jsonObject == null) {
            settingList = null;
        } else {
            settingList = jsonObject.getJSONArray("settingList");
        }
        boolean enabled = false;
        if (settingList != null) {
            int i = 0;
            while (i < settingList.size()) {
                JSONObject setting = settingList.getJSONObject(i);
                if (setting == null || !"CHAT_OCR_IMAGE_CONFIG".equals(setting.getString("key"))) {
                    i++;
                } else {
                    // The first entry with the OCR key decides: value 1 gives TRUE and value 0
                    // gives FALSE. fastjson's getIntValue reads a missing value as 0.
                    if (setting.getIntValue("value") != 0) {
                        enabled = true;
                    }
                    return Boolean.valueOf(enabled);
                }
            }
        }
        return Boolean.FALSE;
    }

    private static JSONObject toJsonObject(Object data) {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        if (data == null) {
            return null;
        }
        try {
            // Non-object data is parsed from its text form; a parse error gives null.
            return JSON.parseObject(String.valueOf(data));
        } catch (Exception unused) {
            return null;
        }
    }

    public void recognizeImage(String imageUrl, String msgIdClient, OcrCallback<String> ocrCallback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("imgUrl", imageUrl);
        jsonObject.put("msgIdClient", msgIdClient);
        // The body is a JSON object with imgUrl and msgIdClient.
        requestWithCallback(HttpUtils.postAsync(buildUrl("/chat/api/ocr/analysis"), jsonObject.toJSONString(), new StatusHolder()), ocrCallback, apiResponse -> mapRecognizeResult(apiResponse));
    }

    public void dispose() {
        this.disposables.dispose();
    }

    public void queryOcrResult(String taskCode, OcrCallback<TaskResult> ocrCallback) {
        // Sent as a form-style body rather than JSON.
        String body = "taskCode=" + encodeUtf8(taskCode);
        requestWithCallback(HttpUtils.postAsync(buildUrl("/chat/api/ocr/get"), body, new StatusHolder()), ocrCallback, apiResponse -> mapTaskResult(apiResponse));
    }

    public void queryOcrConfig(OcrCallback<Boolean> ocrCallback) {
        JSONObject jsonObject = new JSONObject();
        // Asks only for the OCR switch key.
        jsonObject.put("keyList", Collections.singletonList("CHAT_OCR_IMAGE_CONFIG"));
        requestWithCallback(HttpUtils.postAsync(buildUrl("/chat/api/setting/common/get"), jsonObject.toJSONString(), new StatusHolder()), ocrCallback, apiResponse -> mapOcrConfig(apiResponse));
    }

    private interface ResultMapper<T> {
        T map(ApiResponse apiResponse);
    }

    /**
     * The code is the server's code, or 500 when there was no response or the request failed.
     */
    public interface OcrCallback<T> {
        void onResult(int code, T result, String message);
    }
}

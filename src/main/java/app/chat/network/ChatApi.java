/*
 * Builds and sends the staff-side chat HTTP requests: each public method assembles a URL, mostly
 * through buildUrl and sometimes from the host template or the base URL, plus an optional form or
 * JSON body. It then hands the request to an inherited helper such as getList, getObject, getData,
 * getRaw, post or postObject, together with the caller's HttpCallback. Where those helpers don't
 * fit, raw ApiResponse results are unpacked here into models before the callback fires. The two
 * stream-based calls share a fresh StatusHolder between the request and subscribe, and map each
 * result on the ThreadScheduler scheduler. Tokens, corp ids and staff values are read from the
 * session stores at call time.
 */
package app.chat.network;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.qiyukf.rpccommon.http.util.ApiHostUtil;
import com.qiyukf.desk.video.MeetingInfo;

import app.http.HttpCallback;
import app.http.EventStream;
import app.http.HttpUtils;

import app.json.JsonConverter;
import app.message2.ServerMessage;

import app.model3.ChannelInfo;
import app.model3.ChatSession;
import app.model3.EmojiPackage;
import app.model3.FreeServiceInfo;
import app.model3.MessageTranslation;
import app.model3.PagedList;
import app.model3.PhraseCategory;
import app.model3.PlatformCorps;
import app.model3.QuickReply;
import app.model3.QuickReplyList;
import app.model3.SessionAndTransferList;
import app.model3.StaffAccount;
import app.model3.StaffGroup;
import app.model3.TranslateTaskResult;
import app.model3.TranslationResponse;
import app.model3.TransferSettings;
import app.model3.CardItem;

import app.session.AccountSession;
import app.session2.PrefsStore;
import app.session2.SdkFacade;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.api.LoginCredentials;
import app.api.StatusHolder;

import com.qiyukf.logmodule.Logger;

import app.scheduler.ThreadScheduler;

import io.reactivex.exceptions.Exceptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static and no fields are kept, so per-request state lives only in locals such as
 * each call's StatusHolder.
 */
public class ChatApi extends BaseApi {
    /**
     * GET {@code api/version/check2} with the version, corp, OS and token parameters.
     */
    public static void checkVersion(HttpCallback<ApiResponse> cb) {
        // The version sent is the literal 116, the same number login puts in its form body; the
        // token is appended without URL-encoding.
        String url = ApiHostUtil.getBaseUrlWithFlag(true) + "api/version/check2"
                + "?version=116"
                + "&code=" + AccountSession.getCorpId()
                + "&OSType=Android"
                + "&OSVersion=" + Build.VERSION.RELEASE
                + "&token=" + PrefsStore.getTokenValue();
        getRaw(url, cb);
    }

    public static void checkTopCorp(HttpCallback<Boolean> cb) {
        getData(buildUrl("/chat/api/company/checkTopCorp"), cb);
    }

    /**
     * URL-encode a query parameter (e.g. {@code taskId}). {@code null} becomes an empty string;
     * falls back to the raw value if encoding fails.
     */
    private static String encodeParam(String value) {
        // Returning "" keeps a null from being concatenated as the text "null" into a query.
        // Example: "a b&c" encodes to "a+b%26c", so an ampersand in a value cannot split the
        // query.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * List reply categories ({@code level=2}).
     */
    public static void getReplyCategories(long replyType,
                                          HttpCallback<List<PhraseCategory>> cb) {
        String url = buildUrl("/api/reply/category/list/get?level=2&replyType=" + replyType);
        getList(url, PhraseCategory.class, cb);
    }

    /**
     * List quick replies under a category.
     */
    public static void getReplyList(long categoryId, long type,
                                    HttpCallback<List<QuickReply>> cb) {
        // The %s placeholders are filled after buildUrl returns, so its output must still carry
        // them for String.format; a long such as 42 renders as "42".
        String url = String.format(buildUrl("/api/reply/list?categoryId=%s&collection=0&type=%s"),
                categoryId, type);
        getList(url, QuickReply.class, cb);
    }

    /**
     * List collected quick replies of a type.
     */
    public static void getCollectedReplies(long type,
                                           HttpCallback<List<QuickReply>> cb) {
        // categoryId is left blank and collection=1, unlike the collection=0 in getReplyList, so
        // the request covers collected replies rather than one category.
        String url = String.format(buildUrl("/api/reply/list?categoryId=&collection=1&type=%s"), type);
        getList(url, QuickReply.class, cb);
    }

    /**
     * Emoji packages
     */
    public static void getEmojiPackages(HttpCallback<List<EmojiPackage>> cb) {
        // Without a stored staff value the method returns before any request and cb is never
        // called, so callers must not wait on it in that state.
        if (TextUtils.isEmpty(PrefsStore.getStaff())) {
            return;
        }
        String url = String.format(buildUrl("/webapi/emoji/emojiPackage/map?k=%s"), SdkFacade.getDeviceId());
        try {
            getRaw(url, new HttpCallback<ApiResponse>() {
                @Override
                public void onResult(int statusCode, ApiResponse response) {
                    // Only status 200 is parsed: the data is cast to a JSONArray, and a null
                    // response passes null on to toObjectList. Any other status reaches cb with a
                    // null list.
                    if (statusCode == 200) {
                        List<EmojiPackage> list = JsonConverter.toObjectList(
                                response != null ? (JSONArray) response.getData() : null, EmojiPackage.class
                        );
                        cb.onResult(200, list);
                    } else {
                        cb.onResult(statusCode, null);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions raised while getRaw is called are logged here and are not passed to cb.
            Logger.error("/webapi/emoji/emojiPackage/map", "is error code:" + e);
        }
    }

    /**
     * Corp rule settings for the current staff's page token.
     */
    public static void getCorpRule(HttpCallback<FreeServiceInfo> cb, String unused) {
        String url = buildUrl("/api/corprule/setting");
        // The page token is read from the current staff account at call time, and the form value
        // is not URL-encoded.
        String body = String.format("token=%s", AccountSession.getStaff().getPageToken());
        postObject(url, body, FreeServiceInfo.class, cb);
    }

    /**
     * List of staff groups.
     */
    public static void getKefuGroups(HttpCallback<List<StaffGroup>> cb) {
        // offset=0 with a limit of 1000000 asks for all groups in a single page.
        String url = buildUrl("/api/kefuGroup/list?offset=0&limit=1000000");
        getList(url, StaffGroup.class, cb);
    }

    /**
     * List the corp's multi-language settings.
     */
    public static void getMultiLangList(HttpCallback<List<ChannelInfo>> cb) {
        getList(buildUrl("/api/corp/settingCenter/multiLang/list"), ChannelInfo.class, cb);
    }

    /**
     * Company lookup by keyword.
     */
    public static void getCompany(String keyword, HttpCallback<PlatformCorps> cb) {
        // The keyword is encoded, so a null keyword is sent as an empty value rather than "null".
        String url = buildUrl("/chat/api/company/get?keyword=" + encodeParam(keyword));
        getObject(url, PlatformCorps.class, cb);
    }

    /**
     * Polls the queue count; each event carries a {@code queue} field.
     */
    public static void pollQueue(HttpCallback<Integer> cb) {
        String url = buildUrl("/chat/polling/api/polling?queue=true");
        // The same holder goes to the event stream and to subscribe. Each event map is converted
        // on the ThreadScheduler scheduler; for example {"queue":"3"} yields 3, and an event
        // without a queue field fails the stream.
        StatusHolder status = new StatusHolder();
        subscribe(EventStream.<Map>fetchEvents(url, status)
                .observeOn(ThreadScheduler.getScheduler())
                .map(map -> parsePollingQueue(map)), cb, status);
    }

    /**
     * Quick reply count summary.
     */
    public static void getReplySummary(HttpCallback<QuickReplyList> cb) {
        String url = buildUrl("/api/reply/sumList");
        getObject(url, QuickReplyList.class, cb);
    }

    public static void getSession(long sessionId, HttpCallback<ChatSession> cb) {
        String url = buildUrl("/chat/api/session/get?id=" + sessionId);
        getObject(url, ChatSession.class, cb);
    }

    /**
     * Online sessions.
     */
    public static void getOnlineSession(HttpCallback<SessionAndTransferList> cb) {
        String url = buildUrl("/chat/api/session/online?type=1");
        getObject(url, SessionAndTransferList.class, cb);
    }

    /**
     * Paginated online sessions (50 per page) for one session status.
     *
     * @param offset zero-based row offset
     */
    public static void getOnlineSessionList(int sessionStatus,
                                            int offset,
                                            HttpCallback<List<ChatSession>> cb) {
        // offset counts rows, not pages: with limit 50, the second page starts at offset 50.
        String url = String.format(
                buildUrl("/chat/api/session/online/new?offset=%s&limit=50&sessionStatus=%s"),
                offset, sessionStatus);
        getList(url, ChatSession.class, cb);
    }

    /**
     * Flat staff list, optionally scoped to a group.
     */
    public static void getSimpleKefuList(long groupId, HttpCallback<List<StaffAccount>> cb) {
        // Only a positive groupId adds gid, so groupId 7 appends &gid=7 while 0 or a negative id
        // lists staff from all groups.
        String url = groupId > 0
                ? buildUrl("/api/kefu/simpleList?offset=0&limit=1000000&WorksheetAuthority=1&gid=" + groupId)
                : buildUrl("/api/kefu/simpleList?offset=0&limit=1000000&WorksheetAuthority=1");
        getList(url, StaffAccount.class, cb);
    }

    /**
     * Reading transfer settings
     */
    public static void getKefuEntry(HttpCallback<TransferSettings> cb) {
        String url = buildUrl("/chat/api/kefu/kefuEntry");
        getObject(url, TransferSettings.class, cb);
    }

    /**
     * GET {@code /chat/api/video/call/in?token=<pageToken>}, delivering the raw response.
     */
    public static void enterVideoCall(HttpCallback<ApiResponse> cb) {
        String url = String.format(buildUrl("/chat/api/video/call/in?token=%s"), PrefsStore.getTokenValue());
        getRaw(url, cb);
    }

    /**
     * List sessions in the video queue.
     */
    public static void getVideoQueue(HttpCallback<List<ChatSession>> cb) {
        String url = String.format(buildUrl("/chat/polling/api/video/queue?token=%s"), PrefsStore.getTokenValue());
        getList(url, ChatSession.class, cb);
    }

    /**
     * Fetch the video call token for a meeting.
     */
    public static void getVideoToken(MeetingInfo meeting, HttpCallback<String> cb) {
        // The session and user ids go through String.valueOf before formatting, and roomId is sent
        // as channelName. None of the values are URL-encoded, so appkey and roomId go in as given.
        String url = String.format(
                buildUrl("/api/callcenter/video/token?appkey=%s&sessionId=%s&channelName=%s&uid=%s"),
                meeting.getAppkey(),
                String.valueOf(meeting.getSessionId()),
                meeting.getRoomId(),
                String.valueOf(meeting.getUserId()));
        getData(url, cb);
    }

    /**
     * Paged session list from {@code /chat/api/session/user} for the given id.
     */
    public static void getSessionUsers(long sessionId,
                                       int offset,
                                       int limit,
                                       HttpCallback<List<ChatSession>> cb) {
        String url = String.format(
                buildUrl("/chat/api/session/user?id=%s&offset=%s&limit=%s"),
                sessionId, offset, limit);
        getList(url, ChatSession.class, cb);
    }

    /**
     * Shared by the three material pagers: it builds the paged URL for path and unpacks the raw
     * response here, because the total count sits on the ApiResponse beside the data array.
     */
    private static void requestMaterials(String path,
                                         int pageNum,
                                         int pageSize,
                                         long sessionId,
                                         HttpCallback<PagedList> cb) {
        String url = String.format(
                buildUrl(path + "?pageNum=%s&pageSize=%s&sessionId=%s&token=%s"),
                pageNum,
                pageSize,
                sessionId,
                PrefsStore.getTokenValue());
        getRaw(url, new HttpCallback<ApiResponse>() {
            @Override
            public void onResult(int statusCode, ApiResponse response) {
                // A null response or a non-200 status reaches cb as the status code with a null
                // result.
                if (statusCode == 200 && response != null) {
                    try {
                        // If data is not a JSONArray or conversion throws, the error is logged and
                        // cb still gets the original status, 200, with a null result rather than
                        // an exception.
                        JSONArray data = (JSONArray) response.getData();
                        PagedList result = new PagedList();
                        // The total comes from the response envelope, not from the list size; for
                        // example a page of size 20 may hold 20 items while the total is 57.
                        result.setTotal(response.getTotal());
                        result.setList(JsonConverter.toObjectList(data, CardItem.class));
                        cb.onResult(200, result);
                    } catch (Exception e) {
                        Logger.error("StaffHttpClient", "parseXhsMaterials error", e);
                        cb.onResult(statusCode, null);
                    }
                } else {
                    cb.onResult(statusCode, null);
                }
            }
        });
    }

    /**
     * XHS: page through session materials. Encoded query is
     * {@code /chat/api/xiaohongshu/matrials/page?pageNum=&pageSize=&sessionId=&token=<pageToken>}.
     */
    public static void getXhsMaterialPage(int pageNum,
                                          int pageSize,
                                          long sessionId,
                                          HttpCallback<PagedList> cb) {
        requestMaterials("/chat/api/xiaohongshu/matrials/page", pageNum, pageSize, sessionId, cb);
    }

    /**
     * XHS: page through service materials. Same query shape as
     * {@link #getXhsMaterialPage}.
     */
    public static void getXhsServiceMaterials(int pageNum,
                                              int pageSize,
                                              long sessionId,
                                              HttpCallback<PagedList> cb) {
        requestMaterials("/chat/api/xiaohongshu/matrials/service", pageNum, pageSize, sessionId, cb);
    }

    /**
     * XHS: page through social-card materials.
     */
    public static void getXhsSocialCardMaterials(int pageNum,
                                                 int pageSize,
                                                 long sessionId,
                                                 HttpCallback<PagedList> cb) {
        requestMaterials("/chat/api/xiaohongshu/matrials/social/card", pageNum, pageSize, sessionId, cb);
    }

    /**
     * XHS session tab. GET
     * {@code /chat/api/session/tab/xiaohongshu?sessionId=&token=<pageToken>}.
     */
    public static void getXhsSessionTab(long sessionId, HttpCallback<ApiResponse> cb) {
        // The session id and token are concatenated unencoded before buildUrl runs.
        String url = buildUrl("/chat/api/session/tab/xiaohongshu?sessionId=" + sessionId
                + "&token=" + PrefsStore.getTokenValue());
        getObject(url, ApiResponse.class, cb);
    }

    /**
     * Polling response mapper: extract the {@code queue} field as Integer. Throws when the
     * field is missing so the subscriber's error handler fires.
     */
    private static Integer parsePollingQueue(Map map) throws Exception {
        // Exceptions.propagate wraps the plain Throwable in a RuntimeException, which is thrown
        // here so the map stage fails.
        if (!map.containsKey("queue")) {
            throw Exceptions.propagate(new Throwable());
        }
        // The value is cast to String and parsed, so "12" becomes 12; a non-numeric string makes
        // Integer.valueOf throw, which also fails the stream.
        return Integer.valueOf((String) map.get("queue"));
    }

    /**
     * When the response message is {@code "end"}, marks the status holder with {@code 250}.
     */
    private static void checkPollingEnd(StatusHolder status, ApiResponse resp) throws Exception {
        // equalsIgnoreCase also matches "END", and a null message does not match. The holder is
        // the one passed to subscribe, so the mark travels with that request.
        if ("end".equalsIgnoreCase(resp.getMessage())) {
            status.set(250);
        }
    }

    /**
     * Convert the response data array into messages.
     */
    private static List parseMergeList(ApiResponse resp) throws Exception {
        return JsonConverter.toObjectList((JSONArray) resp.getData(), ServerMessage.class);
    }

    /**
     * Terminator for {@code /chat/api/translate/batch/result}; parses the body as polling data.
     */
    private static void handlePollingTranslate(HttpCallback cb, int sc, ApiResponse body) {
        // The two translate terminators differ only in the polling flag they pass to
        // parseTranslateResult; the status code passes through unchanged.
        cb.onResult(sc, parseTranslateResult(body, /*polling*/true));
    }

    /**
     * Terminator for {@code /chat/api/translate/batch/new}.
     */
    private static void handleTranslate(HttpCallback cb, int sc, ApiResponse body) {
        cb.onResult(sc, parseTranslateResult(body, /*polling*/false));
    }

    public static void login(LoginCredentials creds, HttpCallback<ApiResponse> cb) {
        // Unlike buildUrl, the host comes from the template filled with the corp id in creds, not
        // from the stored session.
        String baseUrl = String.format(ApiHostUtil.getHostTemplate(), creds.getCorpId());
        String url = baseUrl + "/api/kefu/login";
        // Username and password are URL-encoded so characters such as & or = cannot break the
        // form; version 116 matches the one in checkVersion.
        String body = String.format(Locale.getDefault(),
                "username=%s&password=%s&terminalType=1&version=%d",
                encodeParam(creds.getUsername()), encodeParam(creds.getPassword()), 116);
        post(url, body, cb);
    }

    /**
     * Merged messages
     */
    public static void getMergedMessages(long sessionId, long messageId, HttpCallback<List<ServerMessage>> cb) {
        String url = buildUrl("/chat/api/message/merge/list?sessionId=" + sessionId + "&messageId=" + messageId);
        getList(url, ServerMessage.class, cb);
    }

    /**
     * Paged chat history for a session.
     */
    public static void getMessages(long sessionId, int offset, int limit, HttpCallback<List<ServerMessage>> cb) {
        // This history call goes through getReversedList, while getMessagesByType uses getList and
        // leaves out withBack=1.
        String url = buildUrl("/chat/api/message/list?id=" + sessionId
                + "&offset=" + offset + "&limit=" + limit
                + "&showTranslate=true&withBack=1&withAsyncLoading=true");
        getReversedList(url, ServerMessage.class, cb);
    }

    /**
     * Paged chat history keyed by user+session.
     */
    public static void getMessagesByType(long userId, long sessionId, int offset, int limit,
                                         HttpCallback<List<ServerMessage>> cb) {
        String url = buildUrl("/chat/api/message/list/type2?userId=" + userId
                + "&sessionId=" + sessionId + "&offset=" + offset + "&limit=" + limit
                + "&showTranslate=true&withAsyncLoading=true");
        getList(url, ServerMessage.class, cb);
    }

    /**
     * History messages. First load uses {@code mid=-1&isFirst=true}, subsequent loads page
     * by messageId.
     */
    public static void getHistoryMessages(long uid, long mid, long sid, long currentSid, int limit,
                                          boolean isFirst, HttpCallback<List<ServerMessage>> cb) {
        String baseUrl = String.format(
                "/chat/api/message/list/history?limit=%s&uid=%s&sid=%s&currentSid=%s"
                        + "&showTranslate=true&withAsyncLoading=true",
                limit, uid, sid, currentSid);
        // On the first load mid is ignored and -1 with isFirst=true is sent; later loads send the
        // given id, e.g. mid 9001 gives &mid=9001.
        String url = isFirst
                ? buildUrl(baseUrl + "&mid=-1&isFirst=true")
                : buildUrl(baseUrl + "&mid=" + mid);
        StatusHolder status = new StatusHolder();
        // doOnSuccess runs checkPollingEnd before the map, so the holder is marked from the raw
        // response before its data array becomes ServerMessage objects.
        subscribe(HttpUtils.<ApiResponse>getJson(url, status)
                .observeOn(ThreadScheduler.getScheduler())
                .doOnSuccess(resp -> checkPollingEnd(status, resp))
                .map(resp -> parseMergeList(resp)), cb, status);
    }

    /**
     * Query an AIGC task by id.
     */
    public static void queryAigcTask(String taskId, HttpCallback<TranslationResponse> cb) {
        String url = buildUrl("/robot/api/aigc/task/query?taskId=" + encodeParam(taskId));
        getObject(url, TranslationResponse.class, cb);
    }

    /**
     * Fetch the result of a batch translation task.
     */
    public static void getTranslateResult(String taskId, HttpCallback<TranslateTaskResult> cb) {
        String url = buildUrl("/chat/api/translate/batch/result?taskId=" + encodeParam(taskId));
        // The result is parsed in polling mode, through handlePollingTranslate and
        // parseTranslateResult.
        getRaw(url, (sc, body) -> handlePollingTranslate(cb, sc, body));
    }

    /**
     * Parse a response into [TranslateTaskResult]. Returns null if the response is missing;
     * returns an empty result when parsing fails and the code is not 200. The response message
     * is copied onto the result.
     */
    private static TranslateTaskResult parseTranslateResult(ApiResponse body, boolean isPolling) {
        if (body == null) {
            return null;
        }
        // Polling results are built with fromPollingData, and the create call's results with
        // fromData.
        TranslateTaskResult result = isPolling
                ? TranslateTaskResult.fromPollingData(body.getData())
                : TranslateTaskResult.fromData(body.getData());
        // Worked cases: code 500 with unparseable data yields an empty result carrying the
        // message; code 200 with unparseable data yields null; a parsed result keeps its fields
        // and gets the message.
        if (result == null && body.getCode() != 200) {
            result = new TranslateTaskResult();
        }
        if (result != null) {
            result.setErrorMessage(body.getMessage());
        }
        return result;
    }

    /**
     * Create a batch translation task.
     */
    public static void translateBatch(List<Long> messageIds, HttpCallback<List<MessageTranslation>> cb) {
        String url = buildUrl("/chat/api/translate/batch");
        // The ids are sent as a JSON array body, e.g. [101,102].
        String body = com.alibaba.fastjson.JSON.toJSONString(messageIds);
        postList(url, body, MessageTranslation.class, cb);
    }

    /**
     * Batch translate using the {@code /chat/api/translate/batch/new} endpoint.
     */
    public static void translateBatchNew(List<Long> messageIds, HttpCallback<TranslateTaskResult> cb) {
        String url = buildUrl("/chat/api/translate/batch/new");
        String body = com.alibaba.fastjson.JSON.toJSONString(messageIds);
        // Unlike translateBatch, the response is parsed in non-polling mode into one
        // TranslateTaskResult instead of a list.
        post(url, body, (sc, resp) -> handleTranslate(cb, sc, resp));
    }

    /**
     * Translate a text into the given language; both values are URL-encoded here.
     */
    public static void translate(String encodedText,
                                 String encodedLang,
                                 HttpCallback<TranslationResponse> cb) {
        String url = buildUrl("/chat/api/translate");
        // Both values go through encodeParam whatever their parameter names suggest, so callers
        // pass plain text; a null text is sent as an empty value.
        String body = String.format(Locale.getDefault(),
                "text=%s&lang=%s&msgType=1",
                encodeParam(encodedText), encodeParam(encodedLang));
        postObject(url, body, TranslationResponse.class, cb);
    }

    /**
     * Update session category and description in one round trip.
     */
    public static void updateSession(long sessionId, long category, String desc, int status,
                                     HttpCallback<ChatSession> cb) {
        String url = buildUrl("/chat/api/session/update");
        // Only the description needs encoding; the numeric fields format as plain digits.
        String body = String.format("id=%s&category=%s&description=%s&status=%s",
                sessionId, category, encodeParam(desc), status);
        postObject(url, body, ChatSession.class, cb);
    }
}

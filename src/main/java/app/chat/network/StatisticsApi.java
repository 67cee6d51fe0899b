/*
 * Fetches dashboard statistics. Each method builds a URL with buildUrl, buildTimeRangeUrl or
 * buildSeatStatusUrl, often appends fixed filter parameters, and hands it to BaseApi's getObject,
 * getList or postList. Those parse the data into a metrics bean or list and call back on the main
 * scheduler. Methods ending in ForPeriod turn a day count into a start and end time with
 * TimeUtil.getRecentDayRange and call the matching range method. fetchPolling reads an event
 * stream instead and parses its status entry.
 */
package app.chat.network;

import com.alibaba.fastjson.JSON;

import app.http.EventStream;
import app.http.HttpCallback;

import io.reactivex.exceptions.Exceptions;

import java.util.List;
import java.util.Map;

import app.json.JsonConverter;

import app.metrics.CallStatistics;
import app.metrics.IpccSeatSummary;
import app.metrics.QueryRequest;
import app.metrics.QueueStatus;
import app.metrics.SeriesCollection;
import app.metrics.ServiceStatistics;
import app.metrics.SessionStatistics;
import app.metrics.StaffInfo;
import app.metrics.StaffRecord;
import app.metrics.StatItem;

import app.api.StatusHolder;

import app.scheduler.ThreadScheduler;

import util2.TimeUtil;

public class StatisticsApi extends BaseApi {
    public static void fetchSessionSummaryForPeriod(int days, HttpCallback<SessionStatistics> callback) {
        // Index 0 is used as the start time and index 1 as the end time.
        long[] recentDayRange = TimeUtil.getRecentDayRange(days);
        fetchSessionSummary(recentDayRange[0], recentDayRange[1], callback);
    }

    public static void fetchSessionSummary(long startTime, long endTime, HttpCallback<SessionStatistics> callback) {
        // With token T, start 1 and end 2, the request goes to
        // ".../api/statistics/headline?cId=0&token=T&startTime=1&endTime=2&inHour=0&kefuIdList=".
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/headline?cId=0", startTime, endTime)), SessionStatistics.class, callback);
    }

    public static void fetchSeatStatusList(int offset, int limit, HttpCallback<List<StaffRecord>> callback) {
        // Arguments are passed as offset then limit; buildSeatStatusUrl writes limit first in the
        // query.
        getList(buildSeatStatusUrl("/api/callcenter/stats/report/seatStatus/list", offset, limit), StaffRecord.class, callback);
    }

    public static void fetchPolling(HttpCallback<ServiceStatistics> callback) {
        String buildUrl = buildUrl("/chat/polling/api/polling");
        StatusHolder statusHolder = new StatusHolder();
        // Parsing runs on the IO scheduler. A stream map without a status entry fails, and the
        // callback receives a null result.
        subscribe(EventStream.fetchEvents(buildUrl, statusHolder).subscribeOn(ThreadScheduler.getIoScheduler()).map(map -> parsePolling(map)), callback, statusHolder);
    }

    public static void fetchQuestionFeedbackForPeriod(int days, HttpCallback<SeriesCollection> callback) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(days);
        fetchQuestionFeedback(recentDayRange[0], recentDayRange[1], callback);
    }

    public static void fetchQuestionFeedback(long startTime, long endTime, HttpCallback<SeriesCollection> callback) {
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/questionFeedback?cId=0", startTime, endTime)), SeriesCollection.class, callback);
    }

    public static void fetchIpccSeatSummary(HttpCallback<IpccSeatSummary> callback) {
        // No time range or stats filters are added to this summary URL.
        getObject(buildUrl("/api/statistics/ipcc/report/seatStatus/summary"), IpccSeatSummary.class, callback);
    }

    public static void fetchTrend(HttpCallback<QueueStatus> callback) {
        // The trend filters are sent empty, and no time range is added.
        getObject(buildUrl("/api/statistics/trend?shuntGroup=&kefuShunt=&assignStaffGroupIds="), QueueStatus.class, callback);
    }

    public static void fetchQueueStatusForPeriod(int days, HttpCallback<QueueStatus> callback) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(days);
        fetchQueueStatus(recentDayRange[0], recentDayRange[1], callback);
    }

    /**
     * The hourly queue trend (waiting, picked, not picked) over a time range.
     */
    public static void fetchQueueStatus(long startTime, long endTime, HttpCallback<QueueStatus> callback) {
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/trend?cId=0", startTime, endTime)), QueueStatus.class, callback);
    }

    public static void fetchSessionSourceForPeriod(int days, HttpCallback<List<StatItem>> callback) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(days);
        fetchSessionSource(recentDayRange[0], recentDayRange[1], callback);
    }

    public static void fetchSessionSource(long startTime, long endTime, HttpCallback<List<StatItem>> callback) {
        // The response data must be a JSON array; each element is parsed into a StatItem.
        getList(appendStatsParams(buildTimeRangeUrl("/chat/api/statistics/sessionFrom?cId=0", startTime, endTime)), StatItem.class, callback);
    }

    public static void fetchSessionNumsForPeriod(int days, HttpCallback<SessionStatistics> callback) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(days);
        fetchSessionNums(recentDayRange[0], recentDayRange[1], callback);
    }

    public static void fetchSessionNums(long startTime, long endTime, HttpCallback<SessionStatistics> callback) {
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/sessionNums?cId=0", startTime, endTime)), SessionStatistics.class, callback);
    }

    /**
     * The callback comes first here; the limit and the offset go in a JSON
     * body.
     */
    public static void fetchOnlineKefu(HttpCallback<List<StaffInfo>> callback, int limit, int offset) {
        String buildUrl = buildUrl("/osm/api/kefu/online");
        QueryRequest queryRequest = new QueryRequest();
        queryRequest.setLimit(limit);
        queryRequest.setOffset(offset);
        // Limit and offset go into a JSON body built from QueryRequest; the response data must be
        // an array of staff entries.
        postList(buildUrl, JsonConverter.toJson(queryRequest).toJSONString(), StaffInfo.class, callback);
    }

    private static ServiceStatistics parsePolling(Map map) throws Exception {
        if (!map.containsKey("status")) {
            // Exceptions.propagate wraps the checked Throwable in a RuntimeException, which ends
            // in the callback's null result.
            throw Exceptions.propagate(new Throwable());
        }
        // The status value is cast to String and parsed as a JSON object.
        return JsonConverter.fromJson(JSON.parseObject((String) map.get("status")), ServiceStatistics.class);
    }

    /**
     * The output is only valid when url already has a query part, as buildTimeRangeUrl output
     * always does.
     */
    private static String appendStatsParams(String url) {
        return url + "&inHour=0&kefuIdList=";
    }

    // The first number goes into offset, the second into limit
    private static String buildSeatStatusUrl(String path, int offset, int limit) {
        // Offset 20 and limit 10 give
        // "limit=10&offset=20&order=n&asc=true&callOnlineStatus=-1&callConnectStatus=-1".
        String format = String.format("limit=%s&offset=%s&order=n&asc=true&callOnlineStatus=-1&callConnectStatus=-1", Integer.valueOf(limit), Integer.valueOf(offset));
        String buildUrl = buildUrl(path);
        return buildUrl + (buildUrl.contains("?") ? "&" : "?") + format;
    }

    public static void fetchCallSummaryForPeriod(int days, HttpCallback<CallStatistics> callback) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(days);
        fetchCallSummary(recentDayRange[0], recentDayRange[1], callback);
    }

    public static void fetchCallSummary(long startTime, long endTime, HttpCallback<CallStatistics> callback) {
        // Unlike the other range fetchers, this URL gets no inHour or kefuIdList parameters.
        getObject(buildTimeRangeUrl("/api/statistics/ipcc/report/callSummary?cId=0", startTime, endTime), CallStatistics.class, callback);
    }
}

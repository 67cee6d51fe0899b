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
    public static void fetchSessionSummaryForPeriod(int i, HttpCallback<SessionStatistics> callback2) {
        // Index 0 becomes startTime and index 1 becomes endTime.
        long[] recentDayRange = TimeUtil.getRecentDayRange(i);
        fetchSessionSummary(recentDayRange[0], recentDayRange[1], callback2);
    }

    public static void fetchSessionSummary(long j2, long j3, HttpCallback<SessionStatistics> callback2) {
        // appendStatsParams runs last and starts with "&", which relies on the "?cId=0" already in
        // the path. The result ends "...&startTime=..&endTime=..&inHour=0&kefuIdList=".
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/headline?cId=0", j2, j3)), SessionStatistics.class, callback2);
    }

    public static void fetchSeatStatusList(int i, int i2, HttpCallback<List<StaffRecord>> callback2) {
        getList(buildSeatStatusUrl("/api/callcenter/stats/report/seatStatus/list", i, i2), StaffRecord.class, callback2);
    }

    public static void fetchPolling(HttpCallback<ServiceStatistics> callback2) {
        String buildUrl = buildUrl("/chat/polling/api/polling");
        StatusHolder statusHolder = new StatusHolder();
        // Polling reads an event map instead of an ApiResponse, so it parses the map itself on the
        // IO scheduler.
        subscribe(EventStream.fetchEvents(buildUrl, statusHolder).subscribeOn(ThreadScheduler.getIoScheduler()).map(map -> parsePolling(map)), callback2, statusHolder);
    }

    public static void fetchQuestionFeedbackForPeriod(int i, HttpCallback<SeriesCollection> callback2) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(i);
        fetchQuestionFeedback(recentDayRange[0], recentDayRange[1], callback2);
    }

    public static void fetchQuestionFeedback(long j2, long j3, HttpCallback<SeriesCollection> callback2) {
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/questionFeedback?cId=0", j2, j3)), SeriesCollection.class, callback2);
    }

    public static void fetchIpccSeatSummary(HttpCallback<IpccSeatSummary> callback2) {
        getObject(buildUrl("/api/statistics/ipcc/report/seatStatus/summary"), IpccSeatSummary.class, callback2);
    }

    public static void fetchTrend(HttpCallback<QueueStatus> callback2) {
        // The empty filter parameters are sent on purpose, with no values.
        getObject(buildUrl("/api/statistics/trend?shuntGroup=&kefuShunt=&assignStaffGroupIds="), QueueStatus.class, callback2);
    }

    public static void fetchQueueStatusForPeriod(int i, HttpCallback<QueueStatus> callback2) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(i);
        fetchQueueStatus(recentDayRange[0], recentDayRange[1], callback2);
    }

    /**
     * The hourly queue trend (waiting, picked, not picked) over a time range.
     */
    public static void fetchQueueStatus(long j2, long j3, HttpCallback<QueueStatus> callback2) {
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/trend?cId=0", j2, j3)), QueueStatus.class, callback2);
    }

    public static void fetchSessionSourceForPeriod(int i, HttpCallback<List<StatItem>> callback2) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(i);
        fetchSessionSource(recentDayRange[0], recentDayRange[1], callback2);
    }

    public static void fetchSessionSource(long j2, long j3, HttpCallback<List<StatItem>> callback2) {
        getList(appendStatsParams(buildTimeRangeUrl("/chat/api/statistics/sessionFrom?cId=0", j2, j3)), StatItem.class, callback2);
    }

    public static void fetchSessionNumsForPeriod(int i, HttpCallback<SessionStatistics> callback2) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(i);
        fetchSessionNums(recentDayRange[0], recentDayRange[1], callback2);
    }

    public static void fetchSessionNums(long j2, long j3, HttpCallback<SessionStatistics> callback2) {
        getObject(appendStatsParams(buildTimeRangeUrl("/api/statistics/sessionNums?cId=0", j2, j3)), SessionStatistics.class, callback2);
    }

    /**
     * The callback comes first here; i2 is the limit and i3 the offset, and both go in a JSON
     * body.
     */
    public static void fetchOnlineKefu(HttpCallback<List<StaffInfo>> callback2, int i2, int i3) {
        String buildUrl = buildUrl("/osm/api/kefu/online");
        QueryRequest queryRequest = new QueryRequest();
        queryRequest.setLimit(i2);
        queryRequest.setOffset(i3);
        postList(buildUrl, JsonConverter.toJson(queryRequest).toJSONString(), StaffInfo.class, callback2);
    }

    private static ServiceStatistics parsePolling(Map map) throws Exception {
        if (!map.containsKey("status")) {
            // A reply without "status" becomes an error, so the callback gets a null result.
            throw Exceptions.propagate(new Throwable());
        }
        // The "status" value must be JSON text; anything else fails the cast and becomes an error.
        return (ServiceStatistics) JsonConverter.fromJson(JSON.parseObject((String) map.get("status")), ServiceStatistics.class);
    }

    /**
     * The output is only valid when str already has a query part, as buildTimeRangeUrl output
     * always does.
     */
    private static String appendStatsParams(String str) {
        return str + "&inHour=0&kefuIdList=";
    }

    // The first number goes into offset, the second into limit
    private static String buildSeatStatusUrl(String str, int i2, int i3) {
        String format = String.format("limit=%s&offset=%s&order=n&asc=true&callOnlineStatus=-1&callConnectStatus=-1", Integer.valueOf(i3), Integer.valueOf(i2));
        String buildUrl = buildUrl(str);
        return buildUrl + (buildUrl.contains("?") ? "&" : "?") + format;
    }

    public static void fetchCallSummaryForPeriod(int i, HttpCallback<CallStatistics> callback2) {
        long[] recentDayRange = TimeUtil.getRecentDayRange(i);
        fetchCallSummary(recentDayRange[0], recentDayRange[1], callback2);
    }

    public static void fetchCallSummary(long j2, long j3, HttpCallback<CallStatistics> callback2) {
        // Unlike the other ranged calls, this one sends no inHour or kefuIdList parameters.
        getObject(buildTimeRangeUrl("/api/statistics/ipcc/report/callSummary?cId=0", j2, j3), CallStatistics.class, callback2);
    }
}

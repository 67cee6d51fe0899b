/*
 * Gathers one session's messages from pages of history and replays them into a WaitTimer. Each
 * absorbMessages call sorts its page newest first, skips messages already covered by earlier
 * pages, and stops at a cutoff time, a manual staff reply or a short page, which sets
 * limitReached. buildWaitTimer then sorts the kept messages oldest first and feeds them to a
 * WaitTimer started at startTime.
 */
package app.model3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MessageWaitTracker {
    private final long cutoffTime;
    private final List<PendingMessage> messages = new ArrayList<>();
    private final long sessionId;
    private final long startTime;
    private boolean limitReached;
    /**
     * Starts at Long.MAX_VALUE so the first page accepts every time.
     */
    private long earliestTime = Long.MAX_VALUE;

    public MessageWaitTracker(long sessionId, long truncateBefore, long startTime) {
        this.sessionId = sessionId;
        // A positive startTime is the cutoff; otherwise truncateBefore, clamped to 0, is used, and
        // 0 means no cutoff.
        this.cutoffTime = startTime > 0 ? startTime : Math.max(0L, truncateBefore);
        this.startTime = startTime;
    }

    private static int compareByTimeDesc(JSONObject left, JSONObject right) {
        return Long.compare(right.getLongValue("time"), left.getLongValue("time"));
    }

    private static int compareRecordTime(PendingMessage left, PendingMessage right) {
        return Long.compare(left.time, right.time);
    }

    public boolean absorbMessages(JSONArray array, int pageSize) {
        List<JSONObject> sortedArray = new ArrayList<>();
        for (Object value : array) {
            if (value instanceof JSONObject) {
                sortedArray.add((JSONObject) value);
            }
        }
        sortedArray.sort(MessageWaitTracker::compareByTimeDesc);
        long previousEarliest = earliestTime;
        for (JSONObject message : sortedArray) {
            long time = message.getLongValue("time");
            long messageSessionId = message.getLongValue("sessionId");
            // Drops messages with no positive time, those newer than what earlier pages reached,
            // and those tagged with another session; a missing or 0 sessionId passes.
            if (time <= 0 || time > previousEarliest || messageSessionId > 0 && messageSessionId != sessionId) {
                continue;
            }
            earliestTime = Math.min(earliestTime, time);
            // Scanning stops at the first message before the cutoff or the first manual staff reply.
            if (cutoffTime > 0 && time < cutoffTime) {
                limitReached = true;
                break;
            }
            // Skipped messages have already lowered earliestTime, so they still move the scan
            // back.
            if (!message.containsKey("fromUser") || SessionMessageUtils.isSystemPayload(message)) {
                continue;
            }
            boolean byStaff = !SessionMessageUtils.isTruthy(message.get("fromUser"));
            boolean byAuto = SessionMessageUtils.isAutoReply(message);
            messages.add(new PendingMessage(time, byStaff, byAuto));
            if (byStaff && !byAuto) {
                limitReached = true;
                break;
            }
        }
        // A page shorter than pageSize, such as 7 items for a size of 20, means no older pages
        // remain.
        limitReached |= array.size() < pageSize;
        // False means the page neither ended the scan nor reached any older time.
        return limitReached || earliestTime < previousEarliest;
    }

    public boolean isLimitReached() {
        return limitReached;
    }

    public WaitTimer buildWaitTimer() {
        WaitTimer waitTimer = new WaitTimer();
        waitTimer.switchSession(startTime);
        // Oldest first matters because recordMessage ignores a message older than the latest one
        // once a start time is set.
        messages.sort(MessageWaitTracker::compareRecordTime);
        for (PendingMessage message : messages) {
            waitTimer.recordMessage(message.time, message.fromUser, message.autoReply);
        }
        return waitTimer;
    }

    /**
     * The fromUser field holds the staff flag from absorbMessages and is passed as recordMessage's
     * fromStaff.
     */
    private static final class PendingMessage {
        final boolean autoReply;
        final boolean fromUser;
        final long time;

        PendingMessage(long time, boolean fromUser, boolean autoReply) {
            this.time = time;
            this.fromUser = fromUser;
            this.autoReply = autoReply;
        }
    }
}

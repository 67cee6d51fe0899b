/*
 * Measures how long a session's user has waited for a manual staff reply. After switchSession sets
 * a positive start, recordMessage queues user message times in pendingTimes and moves finishedTime
 * on manual staff replies; trimExpired keeps nextTime at the oldest unanswered user time.
 * latestTime with byStaff and byAuto track the newest message, and merge, absorb and copyFrom
 * combine timers before formatWaitText renders the wait.
 */
package app.model3;

import java.util.TreeSet;

public final class WaitTimer {
    private final TreeSet<Long> pendingTimes = new TreeSet<>();
    private boolean byAuto;
    private boolean byStaff;
    private long finishedTime;
    private long latestTime;
    private long nextTime;
    private long startTime;

    private void trimExpired() {
        // Times at or before the last staff reply count as answered.
        while (!pendingTimes.isEmpty() && pendingTimes.first() <= finishedTime) {
            pendingTimes.pollFirst();
        }
        nextTime = pendingTimes.isEmpty() ? 0 : pendingTimes.first();
    }

    public void reset() {
        startTime = 0;
        pendingTimes.clear();
        nextTime = 0;
        finishedTime = 0;
        latestTime = 0;
        byStaff = false;
        byAuto = false;
    }

    public boolean isResponded() {
        return finishedTime > 0;
    }

    public void merge(WaitTimer other) {
        // Only timers for the same positive start combine.
        if (startTime <= 0 || startTime != other.startTime) {
            return;
        }
        finishedTime = Math.max(finishedTime, other.finishedTime);
        long oldNextTime = nextTime > finishedTime ? nextTime : 0;
        long otherNextTime = other.nextTime > finishedTime ? other.nextTime : 0;
        // Example: finishedTime 100, own nextTime 90 and other 120 gives 120, since 90 was already
        // answered.
        nextTime = oldNextTime == 0 ? otherNextTime : otherNextTime == 0 ? oldNextTime : Math.min(oldNextTime, otherNextTime);
        if (startTime > 0) {
            pendingTimes.addAll(other.pendingTimes);
            trimExpired();
        }
        if (other.latestTime > latestTime) {
            latestTime = other.latestTime;
            byStaff = other.byStaff;
            byAuto = other.byAuto;
        }
    }

    /**
     * Takes only history entries at or after this timer's start, and only when both starts are
     * positive.
     */
    public void absorb(WaitTimer history) {
        if (startTime <= 0 || history.startTime <= 0) {
            return;
        }
        if (history.finishedTime >= startTime) {
            finishedTime = Math.max(finishedTime, history.finishedTime);
        }
        for (long pendingTime : history.pendingTimes) {
            if (pendingTime >= startTime) {
                pendingTimes.add(pendingTime);
            }
        }
        trimExpired();
        if (history.latestTime >= startTime && history.latestTime > latestTime) {
            latestTime = history.latestTime;
            byStaff = history.byStaff;
            byAuto = history.byAuto;
        }
    }

    public void copyFrom(WaitTimer other) {
        if (other == this) {
            return;
        }
        startTime = other.startTime;
        pendingTimes.clear();
        pendingTimes.addAll(other.pendingTimes);
        nextTime = other.nextTime;
        finishedTime = other.finishedTime;
        latestTime = other.latestTime;
        byStaff = other.byStaff;
        byAuto = other.byAuto;
    }

    public boolean switchSession(long sessionStartTime) {
        // A negative start is clamped to 0, and the same start returns false without clearing
        // anything.
        long normalizedStart = Math.max(0, sessionStartTime);
        if (startTime == normalizedStart) {
            return false;
        }
        reset();
        startTime = normalizedStart;
        return true;
    }

    public String formatWaitText(long now, boolean current) {
        // For the current session with no reply since the start, waiting counts from startTime;
        // otherwise from nextTime.
        long waitingTime = current && startTime > 0 && finishedTime < startTime ? startTime : nextTime;
        // Empty when nothing is pending, it has been answered, or the newest message is a manual
        // staff reply.
        if (waitingTime <= 0 || waitingTime <= finishedTime || byStaff && !byAuto) {
            return "";
        }
        long waitingSeconds = Math.max(0, now - waitingTime) / 1000;
        if (waitingSeconds == 0) {
            return "";
        }
        long minutes = waitingSeconds / 60;
        long seconds = waitingSeconds % 60;
        // Example: 125,000 ms gives "2m5s", 120 s gives "2m", 45 s gives "45s", and under one
        // second gives "".
        return minutes == 0 ? seconds + "s" : minutes + "m" + (seconds == 0 ? "" : seconds + "s");
    }

    public void recordMessage(long time, boolean fromStaff, boolean autoReply) {
        if (startTime > 0 && time < startTime) {
            return;
        }
        // Auto replies neither answer nor start a wait here; only a set start enables this
        // tracking.
        if (startTime > 0 && !autoReply) {
            if (fromStaff) {
                finishedTime = Math.max(finishedTime, time);
            } else if (time > finishedTime) {
                pendingTimes.add(time);
            }
            trimExpired();
        }
        // A non-positive time updates only the sender flags.
        if (time <= 0) {
            byStaff = fromStaff;
            byAuto = autoReply;
            return;
        }
        if (startTime > 0 && time < latestTime) {
            return;
        }
        latestTime = time;
        byStaff = fromStaff;
        byAuto = autoReply;
        if (autoReply) {
            // Without a start, a first auto reply with nothing recorded counts as the reply.
            if (startTime == 0 && nextTime == 0 && finishedTime == 0) {
                finishedTime = time;
            }
            return;
        }
        if (fromStaff) {
            finishedTime = Math.max(finishedTime, time);
            if (finishedTime >= nextTime) {
                nextTime = 0;
            }
        } else if (time > finishedTime && nextTime <= finishedTime) {
            nextTime = time;
        }
    }
}

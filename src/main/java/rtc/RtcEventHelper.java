package rtc;

import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;

/**
 * Hands the engine's join/leave events that carry extra info on to the listener's plain forms.
 */
public final class RtcEventHelper {
    public static void onUserJoined(RtcEventListener listener, long uid, NERtcUserJoinExtraInfo joinExtraInfo) {
        listener.onUserJoined(uid);
    }

    public static void onUserLeave(RtcEventListener listener, long uid, int reason,
                                   NERtcUserLeaveExtraInfo leaveExtraInfo) {
        listener.onUserLeave(uid, reason);
    }
}

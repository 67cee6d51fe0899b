package rtc;

import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;

/**
 * The meeting's engine events, as MeetingVideoManager hands them on to the screen in front (the meeting screen or the
 * floating window).
 */
public interface RtcEventListener {
    void onJoinChannel(int result, long channelId, long elapsed, long uid);

    void onLeaveChannel(int result);

    void onDisconnect(int reason);

    void onClientRoleChange(int oldRole, int newRole);

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onUserVideoStart(long uid, int maxProfile);

    void onUserVideoStop(long uid);

    void onUserSubStreamVideoStart(long uid, int maxProfile);

    void onUserSubStreamVideoStop(long uid);

    void onUserAudioStart(long uid);

    void onUserAudioStop(long uid);

    default void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo) {
        RtcEventHelper.onUserJoined(this, uid, joinExtraInfo);
    }

    default void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo) {
        RtcEventHelper.onUserLeave(this, uid, reason, leaveExtraInfo);
    }
}

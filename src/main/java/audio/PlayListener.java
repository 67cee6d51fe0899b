package audio;

import com.qiyukf.desk.nimlib.sdk.media.player.AudioPlayer;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import playback.CallManager;
import com.qiyukf.desk.common.media.audioplayer.Playable;
/**
 * Per-session player callback. Each handler returns early once it is no longer the current
 * callback, so an old session cannot change the manager's state.
 */
class PlayListener extends CallManager<IMMessage>.PlayerCallback {
    private final AudioPlayManager manager;

    PlayListener(AudioPlayManager manager, AudioPlayer player, Playable session) {
        manager.super(player, session);
        this.manager = manager;
    }

    @Override
    public void onCompletion() {
        if (!isCurrentCallback()) {
            return;
        }
        boolean proc = false;
        manager.onSessionComplete(session);
        // continue with the next unread audio message when auto play is on
        if(manager.autoPlay && manager.playList != null && manager.nextMessage != null) {
            proc = manager.playNext(manager.playList, manager.nextMessage);
        }

        // When nothing was chained, the session is finished and the player reset.
        if (!proc) {
            manager.onPlayEnd(manager.currentSession);
            manager.resetPlayer();
        }
    }

    @Override
    public void onError(String error) {
        if (!isCurrentCallback()) {
            return;
        }
        // Errors and interrupts end auto-play by clearing the play state.
        super.onError(error);
        manager.resetPlayState();
    }

    @Override
    public void onInterrupt() {
        if (!isCurrentCallback()) {
            return;
        }
        super.onInterrupt();
        manager.resetPlayState();
    }
}

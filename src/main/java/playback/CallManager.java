package playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.desk.common.media.audioplayer.Playable;
import com.qiyukf.desk.nimlib.sdk.media.player.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one Playable at a time on an AudioPlayer and tells CallStateListeners when an item starts,
 * progresses and ends. Subclasses attach their PlayerCallback in startPlayback.
 *
 * @param <T> the kind of item the subclass plays (messages for the chat)
 */
public abstract class CallManager<T> {

    public interface CallStateListener {
        void onStarted(Playable session);

        void onEnded(Playable session);

        void onProgress(Playable session, long position);
    }

    protected final Context context;
    protected AudioPlayer player;
    public Playable currentSession;
    private final boolean delayedStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CallStateListener> listeners = new ArrayList<>();
    private int playType = AudioManager.STREAM_MUSIC;
    private Runnable pendingStart;

    /**
     * @param delayedStart whether a delay given to startPlay postpones the start (else it starts at once)
     */
    protected CallManager(Context context, boolean delayedStart) {
        this.context = context;
        this.delayedStart = delayedStart;
    }

    /** Attaches the callback of the session about to play to {@link #player}. */
    protected abstract void startPlayback(Playable session);

    /**
     * Plays session on the given stream. With interrupt, whatever plays is stopped first, and a tap
     * on the item that is playing only stops it (returns false). Returns whether playback starts.
     */
    public boolean startPlay(Playable session, int streamType, boolean interrupt, long delay) {
        if (session == null || session.getPath() == null) {
            return false;
        }
        // Without interrupt the item follows one that just completed and simply replaces it.
        if (isPlaying() && interrupt) {
            Playable playing = currentSession;
            stopPlay();
            if (playing.isAudioEqual(session)) {
                return false;
            }
        }
        currentSession = session;
        playType = streamType;
        player = new AudioPlayer(context);
        player.setDataSource(session.getPath());
        startPlayback(session);
        final AudioPlayer target = player;
        pendingStart = () -> {
            pendingStart = null;
            if (target == player) {
                requestFocus();
                target.start(playType);
            }
        };
        if (delayedStart && delay > 0) {
            handler.postDelayed(pendingStart, delay);
        } else {
            pendingStart.run();
        }
        return true;
    }

    public boolean isPlaying() {
        return player != null && currentSession != null;
    }

    public int getPlayType() {
        return playType;
    }

    public int getAudioStreamType() {
        return playType;
    }

    /** Moves the current playback to another stream, keeping its position. */
    public boolean switchAudioStream(int streamType) {
        if (!isPlaying() || streamType == playType) {
            return false;
        }
        playType = streamType;
        long position = player.getCurrentPosition();
        player.start(streamType);
        if (position > 0) {
            player.seekTo((int) position);
        }
        return true;
    }

    /** Back to the loudspeaker (music stream); true when the stream changed. */
    public boolean restoreSpeakerMode() {
        return switchAudioStream(AudioManager.STREAM_MUSIC);
    }

    public void addCallStateListener(CallStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallStateListener(CallStateListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        stopPlay();
    }

    /** Stops the current playback; its listeners hear onEnded. */
    protected void stopPlay() {
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        if (player != null) {
            Playable session = currentSession;
            AudioPlayer stopped = player;
            resetPlayer();
            stopped.setOnPlayListener(null);
            stopped.stop();
            onSessionComplete(session);
            onPlayEnd(session);
        }
    }

    public void resetPlayer() {
        player = null;
        currentSession = null;
    }

    /** One item finished (or was stopped). */
    public void onSessionComplete(Playable session) {
        if (session == null) {
            return;
        }
        for (CallStateListener listener : new ArrayList<>(listeners)) {
            listener.onEnded(session);
        }
    }

    /** Playback is over: nothing follows the last item. */
    public void onPlayEnd(Playable session) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }

    private void requestFocus() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, playType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /** The player callback of one session; stale callbacks (of an earlier session) do nothing. */
    public class PlayerCallback implements AudioPlayer.OnPlayListener {

        protected final AudioPlayer player;
        protected final Playable session;

        public PlayerCallback(AudioPlayer player, Playable session) {
            this.player = player;
            this.session = session;
        }

        protected boolean isCurrentCallback() {
            return CallManager.this.player == player && currentSession != null && currentSession.isAudioEqual(session);
        }

        @Override
        public void onPrepared() {
            if (!isCurrentCallback()) {
                return;
            }
            for (CallStateListener listener : new ArrayList<>(listeners)) {
                listener.onStarted(session);
            }
        }

        @Override
        public void onCompletion() {
            if (!isCurrentCallback()) {
                return;
            }
            resetPlayer();
            onSessionComplete(session);
            onPlayEnd(session);
        }

        @Override
        public void onInterrupt() {
            if (!isCurrentCallback()) {
                return;
            }
            resetPlayer();
            onSessionComplete(session);
            onPlayEnd(session);
        }

        @Override
        public void onError(String error) {
            if (!isCurrentCallback()) {
                return;
            }
            resetPlayer();
            onSessionComplete(session);
            onPlayEnd(session);
        }

        @Override
        public void onPlaying(long curPosition) {
            if (!isCurrentCallback()) {
                return;
            }
            for (CallStateListener listener : new ArrayList<>(listeners)) {
                listener.onProgress(session, curPosition);
            }
        }
    }
}

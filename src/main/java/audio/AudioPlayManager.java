package audio;

import android.content.Context;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import app.BaseApplication;
import playback.CallManager;
import com.qiyukf.desk.common.media.audioplayer.Playable;
import com.qiyukf.desk.util.storage.FileStorage;
import util2.ToastUtil;

/**
 * Singleton player for audio messages. In auto-play mode it chains to the next unread incoming
 * audio in a list adapter.
 */
public class AudioPlayManager extends CallManager<IMMessage> {

    private static AudioPlayManager instance;
    boolean autoPlay = false;
    BaseListAdapter playList = null;
    IMMessage nextMessage = null;

    private AudioPlayManager(Context context) {
        super(context, true);
    }

    @Override
    protected void startPlayback(final Playable session) {
        // Each session gets a fresh listener; PlayListener ignores callbacks that are no longer
        // current.
        PlayListener playerCallback = new PlayListener(this, player, session);
        player.setOnPlayListener(playerCallback);
    }

    public static AudioPlayManager getInstance() {
        if (instance == null) {
            synchronized(AudioPlayManager.class) {
                if (instance == null) {
                    instance = new AudioPlayManager(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        resetPlayState();
    }

    /**
     * Clears auto-play, the adapter and the next message, which stops any chaining.
     */
    final void resetPlayState() {

        setPlayState(false, null, null);
    }

    /**
     * The scan starts at currentMsg itself, or at index 0 when currentMsg is not in the list. For
     * example, with items [A, B, C], current B and only C unread, C plays.
     */
    final boolean playNext(BaseListAdapter pl, IMMessage currentMsg) {
        List<IMMessage> dataSet = pl.getItems();
        // search from the current message, or from the start if it is not in the list
        int curIndex = 0;
        for (int i = 0; i < dataSet.size(); i++) {
            if (dataSet.get(i).equals(currentMsg)) {
                curIndex = i;
                break;
            }
        }
        int nextIndex = -1;
        for (int i = curIndex; i < dataSet.size(); i++) {
            if (isUnreadAudio(dataSet.get(i))) {
                nextIndex = i;
                break;
            }
        }
        // No unread audio at or after the start index ends auto-play.
        if (nextIndex == -1) {
            resetPlayState();
            return false;
        }
        IMMessage nextMessage = dataSet.get(nextIndex);
        AudioAttachment attachment = (AudioAttachment) nextMessage.getAttachment();
        if (instance != null && attachment != null) {
            if(nextMessage.getAttachStatus() != AttachStatusEnum.transferred) {
                resetPlayState();
                return false;
            }
            // Marked read before playback starts; playInternal is then called without
            // interrupting.
            if(nextMessage.getStatus() != MsgStatusEnum.read) {
                nextMessage.setStatus(MsgStatusEnum.read);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(nextMessage, false);
            }
            instance.playInternal(nextMessage, getPlayType(), false, 0);
            // Becomes the search start for the next completion.
            this.nextMessage = nextMessage;
            pl.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private void playInternal(IMMessage item, int type, boolean interrupt, long delay) {
        // Without available storage nothing is played and a toast is shown instead.
        if(FileStorage.isAvailable()) {
            if (startPlay(new AudioItem(item), type, interrupt, delay)) {
                // Marked read only when playback actually started.
                if (isUnreadAudio(item)) {
                    item.setStatus(MsgStatusEnum.read);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(item, false);
                }
            }
        } else {
            ToastUtil.showLongRes(R.string.audio_play_no_storage);
        }
    }

    public IMMessage getPlayingMessage() {
        if (isPlaying() && AudioItem.class.isInstance(currentSession)) {
            return ((AudioItem)currentSession).getMessage();
        }
        return null;
    }

    /**
     * True for incoming audio whose attachment is transferred and which is not yet read.
     */
    public boolean isUnreadAudio(IMMessage msg) {
        return (msg.getMsgType() == MsgTypeEnum.audio && msg.getDirect() == MsgDirectionEnum.In
                && msg.getAttachStatus() == AttachStatusEnum.transferred && msg.getStatus() != MsgStatusEnum.read);
    }

    public void setPlayState(boolean autoPlay, BaseListAdapter adapter, IMMessage nextMessage) {
        this.autoPlay = autoPlay;
        playList = adapter;
        this.nextMessage = nextMessage;
    }

    /**
     * Playback started here interrupts whatever is currently playing.
     */
    public void play(long delay, IMMessage item, int type) {
        playInternal(item, type, true, delay);
    }
}

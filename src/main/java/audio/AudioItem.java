package audio;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import com.qiyukf.desk.common.media.audioplayer.Playable;
/**
 * Playback session backed by a message whose attachment is an audio attachment; the path and
 * duration both come from that attachment.
 */
public class AudioItem implements Playable{

    private IMMessage message;

    public AudioItem(IMMessage message) {
        this.message = message;
    }

    @Override
    public boolean isAudioEqual(Playable other) {
        // A session of any other type never matches, so only two AudioItems can count as the same.
        if (AudioItem.class.isInstance(other)) {
            return message.isTheSame(((AudioItem)other).getMessage());
        }

        return false;
    }

    @Override
    public String getPath() {
        return ((AudioAttachment)message.getAttachment()).getPath();
    }

    @Override
    public long getDuration() {
        return ((AudioAttachment)message.getAttachment()).getDuration();
    }

    public IMMessage getMessage() {
        return message;
    }
}

package audio;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import playback.CallSession;

/**
 * Playback session backed by a message whose attachment is an audio attachment; the path and
 * duration both come from that attachment.
 */
public class AudioItem implements CallSession{

    private IMMessage message;

    public AudioItem(IMMessage message) {
        this.message = message;
    }

    @Override
    public boolean isSameAs(CallSession other) {
        // A session of any other type never matches, so only two AudioItems can count as the same.
        if (AudioItem.class.isInstance(other)) {
            return message.isTheSame(((AudioItem)other).getMessage());
        }

        return false;
    }

    @Override
    public String getPath2() {
        return ((AudioAttachment)message.getAttachment()).getPath();
    }

    @Override
    public long getDuration2() {
        return ((AudioAttachment)message.getAttachment()).getDuration();
    }

    public IMMessage getMessage() {
        return message;
    }
}

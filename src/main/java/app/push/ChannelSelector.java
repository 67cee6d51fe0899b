/*
 * Picks the push channel for the current device by asking each known device recognizer whether it
 * matches the context, and switches off the components of every recognizer that does not.
 */
package app.push;

import android.content.Context;

import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushChannelProvider;
import com.qiyukf.desk.push.honor.HonorDeviceRecognition;
import com.qiyukf.desk.push.oppo.OppoDeviceRecognition;
import com.qiyukf.desk.push.vivo.VivoDeviceRecognition;

import recognition.ChannelDeviceRecognition;

import java.util.ArrayList;
import java.util.List;

public class ChannelSelector {

    private static List<PushChannelProvider> createChannels() {
        List<PushChannelProvider> channels = new ArrayList<>(5);
        channels.add(new HonorDeviceRecognition());
        channels.add(new ChannelDeviceRecognition());
        channels.add(new VivoDeviceRecognition());
        channels.add(new OppoDeviceRecognition());
        return channels;
    }

    /**
     * Every provider is checked because the loop never breaks. A later match overwrites an earlier
     * one, so with several matches the last in list order wins, and null comes back when none
     * match.
     */
    public static PushChannel detectChannel(Context context) {
        PushChannel termChannel = null;
        for (PushChannelProvider channel : createChannels()) {
            if (channel.matches(context)) {
                termChannel = channel.getChannel();
            } else {
                channel.disableComponents(context);
            }
        }
        return termChannel;
    }
}

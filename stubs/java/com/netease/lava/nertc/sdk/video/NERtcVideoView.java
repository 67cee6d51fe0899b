// Stand-in for the vendor's real-time video SDK (no registry serves it): a SurfaceView that shows one video stream; with no engine it stays blank.
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NERtcVideoView extends SurfaceView implements IVideoRender {
    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalingType(int scalingType) {
    }
}

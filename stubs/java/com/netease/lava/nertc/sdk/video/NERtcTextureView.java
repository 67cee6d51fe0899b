// Stand-in for the vendor's real-time video SDK (no registry serves it): a TextureView that shows one video stream; with no engine it stays blank.
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class NERtcTextureView extends TextureView implements IVideoRender {
    public NERtcTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalingType(int scalingType) {
    }
}

/*
 * Wraps three native audio-processing calls in static methods that share one class lock, so
 * create, process and release through these wrappers never run at the same time.
 */
package com.qiyukf.share.media.internal.audio;

public class AudioProcessModule {

    public synchronized static boolean init(int in, byte out, boolean enableAEC) {
        return Create(in, out, enableAEC);
    }

    public synchronized static void release() {
        Free();
    }

    public synchronized static int process(byte[] buffer, int len, byte[] outbuf) {
        return Process(buffer, len, outbuf);
    }

    static native boolean Create(int in, byte out, boolean enableAEC);

    static native void Free();

    static native int Process(byte[] buffer, int len, byte[] outbuf);

}

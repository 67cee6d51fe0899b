// Stand-in for the vendor's real-time video SDK (no registry serves it): a view the engine draws a video stream into.
package com.netease.lava.nertc.sdk.video;

public interface IVideoRender {
}

/*
 * Video session settings: camera and microphone switches, background images, the applied
 * background, and the width and height of the video. It implements JsonModel and has no
 * ServiceCommand number. It is used as the videoConfig field of VideoCallInvitation and
 * VideoRoomResponse.
 */
package app.protocol.video;

import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;

public class VideoConfig implements JsonModel {
    // 摄像头开关
    @FieldAlias("cameraSwitch")
    private int cameraSwitch;

    // 背景图片
    @FieldAlias("configBackgrounds")
    private String configBackgrounds;

    // 麦克风开关
    @FieldAlias("microphoneSwitch")
    private int microphoneSwitch;

    // 已应用图片
    @FieldAlias("usingBackground")
    private String usingBackground;

    // 视频宽
    @FieldAlias("xResolution")
    private int xResolution;

    // 视频高
    @FieldAlias("yResolution")
    private int yResolution;

    public int getCameraSwitch() {
        return cameraSwitch;
    }

    public String getConfigBackgrounds() {
        return configBackgrounds;
    }

    public int getMicrophoneSwitch() {
        return microphoneSwitch;
    }

    public String getUsingBackground() {
        return usingBackground;
    }

    /**
     * The lowercase x after "get" keeps the JavaBeans property name "xResolution", matching the
     * field. A getter named getXResolution would be read as "XResolution", because a name whose
     * first two letters are capitals is not decapitalized.
     */
    public int getxResolution() {
        return xResolution;
    }

    public int getyResolution() {
        return yResolution;
    }

    public void setCameraSwitch(int cameraSwitch) {
        this.cameraSwitch = cameraSwitch;
    }

    public void setConfigBackgrounds(String configBackgrounds) {
        this.configBackgrounds = configBackgrounds;
    }

    public void setMicrophoneSwitch(int microphoneSwitch) {
        this.microphoneSwitch = microphoneSwitch;
    }

    public void setUsingBackground(String usingBackground) {
        this.usingBackground = usingBackground;
    }

    /**
     * Named like getxResolution so the pair forms the single property "xResolution"; the y
     * accessors follow the same rule.
     */
    public void setxResolution(int xResolution) {
        this.xResolution = xResolution;
    }

    public void setyResolution(int yResolution) {
        this.yResolution = yResolution;
    }
}

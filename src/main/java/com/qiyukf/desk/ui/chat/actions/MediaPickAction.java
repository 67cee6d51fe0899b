/*
 * Base chat action that opens the media pick menu and turns its results into outgoing messages.
 * onClick picks the session, derives channel flags and a temp capture path, and shows the menu.
 * onActivityResult routes each returned request code to a MediaPicker or MediaResultHandler
 * helper, which reports back through the two lambda fields. Image results reach the subclass
 * through onPicked. Video results are probed for duration and size here and sent as video
 * messages.
 */
package com.qiyukf.desk.ui.chat.actions;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import app.chat.MediaPicker;
import app.chat.MediaResultHandler;
import app.crypto.TextUtil;
import app.model2.ChannelType;
import app.model3.ChatSession;
import app.session.SessionManager2;

import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;

import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

public abstract class MediaPickAction extends ChatAction {

    /**
     * netPath and isOriginal are dropped; only the local file reaches onPicked.
     */
    private MediaResultHandler.Callback callback = (path, netPath, isOriginal)
            -> handleImageResult(path, netPath, isOriginal);

    private MediaPicker.OnVideoPickedListener listener = (path, coverPath, displayName)
            -> handleVideoResult(path, coverPath, displayName);

    private boolean multiSelect;

    protected MediaPickAction(int iconResId, int titleId, boolean needMultiSelect) {
        super(iconResId, titleId);
        this.multiSelect = needMultiSelect;
    }

    /**
     * MediaPlayer.create returns null when it cannot prepare the file, and exceptions are caught
     * too, so callers must handle null.
     */
    private MediaPlayer createMediaPlayer(File file) {
        try {
            return MediaPlayer.create(getActivity(), Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks the session up only in SessionManager2, so a session that onClick takes from the
     * container counts as not Facebook here.
     */
    private boolean isFacebookSession() {

        return SessionManager2.getInstance().getSession(getSessionId()) != null && SessionManager2.getInstance().getSession(getSessionId()).getFromType() == ChannelType.FACEBOOK;
    }


    protected abstract void onPicked(File file);

    private void handleImageResult(File file, String netPath, boolean isOriginal) {
        onPicked(file);
    }


    private void handleVideoResult(File file, String coverPath, String displayName) {

        // The player exists only to read duration in milliseconds and the video size, and it is
        // released at once. If it cannot be created, all three are sent as 0.
        MediaPlayer player = createMediaPlayer(file);
        long duration = player == null ? 0 : player.getDuration();
        int height = player == null ? 0 : player.getVideoHeight();
        int width = player == null ? 0 : player.getVideoWidth();
        if (player != null) {
            player.release();
        }
        // A blank display name falls back to the file's own name.
        String dislayName = TextUtils.isEmpty(displayName) ? file.getName() : displayName;

        sendMessage(MessageBuilder.createVideoMessage(getSessionId(), SessionTypeEnum.Ysf, file, duration, width, height, dislayName));
    }

    private String createTempImagePath() {
        String randomName = TextUtil.randomUuidNoDash() + ".jpg";
        return FileStorage.getPath(randomName, StorageType.TYPE_TEMP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4: picker opened from onClick; 6: follow-up step started for code 4
        switch (requestCode) {
            // The cases match local codes. Codes 2 and 54 both use handleImportResult and differ
            // only in its boolean flag.
            case 1:
                MediaPicker.handleVideoResult(getActivity(), data, listener);
                break;
            case 2:
                MediaPicker.handleImportResult(getActivity(), data, false, listener);
                break;
            case 4:
                MediaResultHandler.handlePickResult(getActivity(), getFragment(), data, makeRequestCode(6), callback);
                break;
            case 6:
                MediaResultHandler.handleCaptureResult(getFragment(), data, requestCode, makeRequestCode(4), callback);
                break;
            case 54:
                MediaPicker.handleImportResult(getActivity(), data, true, listener);
                break;
        }
    }

    @Override
    public void onClick() {

        int requestCode = makeRequestCode(4);

        // An offline or ended session (opened from its tab) is not held by the manager: the chat's own
        // copy then.
        ChatSession session = SessionManager2.getInstance().getSession(getSessionId());
        // onClick must work for sessions the manager does not hold, so it falls back to the
        // container's session.
        if (session == null) {
            session = getContainer().session;
        }
        // True for six channel types; passed to showPickMenu along with the separate Facebook
        // flag.
        boolean needWxCustomAction = session.getFromType() == ChannelType.NIM
                || session.getFromType() == ChannelType.WEIXIN
                || session.getFromType() == ChannelType.FACEBOOK
                || session.getFromType() == ChannelType.LINE
                || session.getFromType() == ChannelType.TWITTER
                || session.getFromType() == ChannelType.XIAOHONGSHU;
        boolean isFaceoook = isFacebookSession();

        // Allows up to 9 items with multiSelect, otherwise 1. A fresh random .jpg path in temp
        // storage is generated on every click.
        MediaPicker.showPickMenu(getActivity(), getFragment(), requestCode, createTempImagePath(), multiSelect ? 9 : 1, needWxCustomAction, isFaceoook);
    }

}

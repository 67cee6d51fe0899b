package com.qiyukf.desk.ui.chat.activity.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.BaseActivity;

import java.io.File;

import util2.ToastUtil;

/**
 * Plays a video message (its local file once downloaded, else its url) or a video url full screen.
 */
public class WatchVideoActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_AUTO_PLAY = "auto_play";

    private VideoView videoView;
    private ProgressBar loadingView;

    /** autoPlay starts playback at once; otherwise the first frame waits for the play button. */
    public static void start(Context context, IMMessage message, boolean autoPlay) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String source = attachment.getPath();
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            source = attachment.getUrl();
        }
        launch(context, source, autoPlay);
    }

    public static void start(Context context, IMMessage message) {
        start(context, message, true);
    }

    public static void start(Context context, String url) {
        launch(context, url, true);
    }

    private static void launch(Context context, String source, boolean autoPlay) {
        Intent intent = new Intent(context, WatchVideoActivity.class);
        intent.putExtra(EXTRA_URL, source);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);
        setTitle(R.string.watch_video);
        videoView = findViewById(R.id.watch_video_view);
        loadingView = findViewById(R.id.watch_video_loading);
        String source = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(source)) {
            ToastUtil.showShortRes(R.string.watch_video_failed);
            finish();
            return;
        }
        boolean autoPlay = getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, true);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(mp -> {
            loadingView.setVisibility(View.GONE);
            if (autoPlay) {
                videoView.start();
            } else {
                videoView.seekTo(1);
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showShortRes(R.string.watch_video_failed);
            return true;
        });
        videoView.setVideoURI(source.startsWith("/") ? Uri.fromFile(new File(source)) : Uri.parse(source));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}

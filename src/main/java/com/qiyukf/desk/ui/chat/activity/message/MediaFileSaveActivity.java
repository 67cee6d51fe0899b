/*
 * Saves a local media file to a location the user picks. start checks the file and packs its path,
 * MIME type, name and delete flag into the intent, and onCreate opens the picker. onActivityResult
 * then hands the chosen Uri to MediaSaver for an asynchronous copy. Every ending (cancel, launch
 * failure or copy result) goes through finishAfterDeleteSource, so the source is removed when
 * requested and the activity closes. The activity keeps no instance fields; all state is read back
 * from its intent.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qiyukf.desk.R;

import fileutil.FileOps;

import java.io.File;

import app.util2.MediaSaver;

import util2.ToastUtil;

/**
 * 通过系统文件选择器保存媒体文件的入口。
 */
public class MediaFileSaveActivity extends Activity {

    private static final int REQUEST_CODE_SAVE_FILE = 84;

    public static void start(Context context, File sourceFile, String mimeType, String displayName, boolean deleteSourceAfterSave) {
        // A missing context or file is reported at once, before any activity starts, with video or
        // image wording chosen from the MIME type.
        if (context == null || sourceFile == null || !sourceFile.isFile()) {
            ToastUtil.showShortRes(isVideoMimeType(mimeType) ? R.string.ysf_save_video_failed : R.string.ysf_save_image_failed);
            return;
        }
        Intent intent = new Intent(context, MediaFileSaveActivity.class);
        intent.putExtra("source_path", sourceFile.getAbsolutePath());
        intent.putExtra("mime_type", mimeType);
        intent.putExtra("display_name", displayName);
        intent.putExtra("delete_source", deleteSourceAfterSave);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker is already open and its result still comes to
        // onActivityResult, so launching it again would show a second picker.
        if (savedInstanceState != null) {
            return;
        }
        String mimeType = getIntent().getStringExtra("mime_type");
        String displayName = getIntent().getStringExtra("display_name");
        try {
            startActivityForResult(MediaSaver.createDocumentIntent(mimeType, displayName), REQUEST_CODE_SAVE_FILE);
        } catch (Exception e) {
            showSaveResultToast(false);
            finishAfterDeleteSource();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SAVE_FILE) {
            return;
        }
        // A cancel or a missing Uri ends quietly without a toast, but the source is still deleted
        // when that was asked for.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finishAfterDeleteSource();
            return;
        }
        MediaSaver.copyFileToUriAsync(this, getSourceFile(), data.getData(),
                success -> onSaveFinished(success));
    }

    private void onSaveFinished(boolean success) {
        showSaveResultToast(success);
        finishAfterDeleteSource();
    }

    private void showSaveResultToast(boolean success) {
        String mimeType = getIntent().getStringExtra("mime_type");
        ToastUtil.showLongRes(isVideoMimeType(mimeType)
                ? (success ? R.string.ysf_save_video_ok : R.string.ysf_save_video_failed)
                : (success ? R.string.ysf_save_image_ok : R.string.ysf_save_image_failed));
    }

    private void finishAfterDeleteSource() {
        if (getIntent().getBooleanExtra("delete_source", false)) {
            File source = getSourceFile();
            if (source != null) {
                FileOps.deleteFile(source.getAbsolutePath());
            }
        }
        finish();
    }

    private File getSourceFile() {
        String sourcePath = getIntent().getStringExtra("source_path");
        return TextUtils.isEmpty(sourcePath) ? null : new File(sourcePath);
    }

    /**
     * For example "video/mp4" counts as video, while null, empty or "image/png" fall back to the
     * image messages.
     */
    private static boolean isVideoMimeType(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/");
    }
}

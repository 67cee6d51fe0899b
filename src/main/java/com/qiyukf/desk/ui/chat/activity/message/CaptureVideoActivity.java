package com.qiyukf.desk.ui.chat.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.utils.file.FileUriHelper;

import java.io.File;

/**
 * Records a video with the system camera into the given file. The result carries the file path
 * as EXTRA_DATA_FILE_NAME, which MediaPicker.handleVideoResult reads.
 */
public class CaptureVideoActivity extends Activity {

    private static final String EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME";
    private static final int REQUEST_CAPTURE = 1;

    public static void start(Fragment fragment, String videoPath, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), CaptureVideoActivity.class);
        intent.putExtra(EXTRA_DATA_FILE_NAME, videoPath);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        File output = new File(getIntent().getStringExtra(EXTRA_DATA_FILE_NAME));
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getUriForFile(this, output))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA_FILE_NAME, getIntent().getStringExtra(EXTRA_DATA_FILE_NAME)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

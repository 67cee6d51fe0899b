package com.qiyukf.desk.ui.chat.activity.pick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.util.storage.StorageType;
import com.qiyukf.desk.utils.file.FileUriHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.MediaUtils;

/**
 * Gets pictures for the chat or a form: from the camera (into the given output path) or from the
 * system picker (copied to temp files). Its result lists the picture files under EXTRA_FILE_PATHS.
 */
public class PickImageActivity extends Activity {

    public static final String EXTRA_FILE_PATHS = "file_paths";
    /** 1: system picker, 2: camera. */
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_OUTPUT_PATH = "output_path";
    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final int FROM_CAMERA = 2;
    private static final int REQUEST_SYSTEM = 1;

    public static void startFromActivity(Activity activity, int requestCode, int from, String outputPath, int maxCount) {
        activity.startActivityForResult(createIntent(activity, from, outputPath, maxCount), requestCode);
    }

    public static void startFromFragment(Fragment fragment, int requestCode, int from, String outputPath, int maxCount) {
        fragment.startActivityForResult(createIntent(fragment.requireContext(), from, outputPath, maxCount), requestCode);
    }

    private static Intent createIntent(android.content.Context context, int from, String outputPath, int maxCount) {
        return new Intent(context, PickImageActivity.class)
                .putExtra(EXTRA_FROM, from)
                .putExtra(EXTRA_OUTPUT_PATH, outputPath)
                .putExtra(EXTRA_MAX_COUNT, maxCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent request;
        if (getIntent().getIntExtra(EXTRA_FROM, 1) == FROM_CAMERA) {
            File output = new File(getIntent().getStringExtra(EXTRA_OUTPUT_PATH));
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getUriForFile(this, output))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
        }
        try {
            startActivityForResult(request, REQUEST_SYSTEM);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            if (getIntent().getIntExtra(EXTRA_FROM, 1) == FROM_CAMERA) {
                File output = new File(getIntent().getStringExtra(EXTRA_OUTPUT_PATH));
                if (output.length() > 0) {
                    paths.add(output.getAbsolutePath());
                }
            } else if (data != null) {
                List<Uri> uris = MediaUtils.extractUris(this, data, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
                for (Uri uri : uris) {
                    File file = MediaUtils.resolveFileFromUri(this, uri, StorageType.TYPE_TEMP);
                    if (file != null) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_FILE_PATHS, paths));
        }
        finish();
    }
}

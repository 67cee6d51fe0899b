/*
 * Shows OCR text that another screen stored in TempStringStore under a key. start puts the key
 * into the intent, and onCreate looks the text up and shows it with a copy button. onDestroy drops
 * the entry once the activity is really finishing.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;

import app.chat.TempStringStore;

import util2.ToastUtil;

public class ImageOcrResultActivity extends BaseActivity {

    private String ocrResultId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ysf_ocr_result_title);
        setContentView(R.layout.activity_image_ocr_result);

        // Only the key travels in the intent. If nothing is stored under it, the screen closes
        // with a toast instead of showing an empty result.
        ocrResultId = getIntent().getStringExtra("ocr_result_id");
        String text = TempStringStore.lookup(ocrResultId);
        if (text == null) {
            ToastUtil.showShortRes(R.string.ysf_ocr_result_missing);
            finish();
            return;
        }

        TextView tvResult = findViewById(R.id.tv_ocr_result);
        tvResult.setText(text);
        findViewById(R.id.btn_copy).setOnClickListener(view -> onCopyClick(text, view));
    }

    @Override
    protected void onDestroy() {
        // Activity 结束时移除识别结果
        if (isFinishing()) {
            // This is skipped on a configuration change, so the recreated activity can still look
            // up the same key in onCreate.
            TempStringStore.remove(ocrResultId);
        }
        super.onDestroy();
    }

    private void onCopyClick(String text, View v) {
        copyText(text);
    }

    /**
     * Empty text is ignored. The clip label reuses the screen title, and the toast appears only
     * when a clipboard service was obtained.
     */
    private void copyText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clip = ClipData.newPlainText(getString(R.string.ysf_ocr_result_title), text);
            cm.setPrimaryClip(clip);
            ToastUtil.showShortRes(R.string.ysf_ocr_result_copied);
        }
    }

    public static void start(Context context, String ocrResultId) {
        Intent intent = new Intent(context, ImageOcrResultActivity.class);
        intent.putExtra("ocr_result_id", ocrResultId);
        context.startActivity(intent);
    }
}

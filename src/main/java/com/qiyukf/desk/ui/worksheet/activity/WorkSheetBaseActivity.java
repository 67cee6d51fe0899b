/*
 * Base screen for writing worksheet text with up to six attached images, where each image starts
 * uploading as soon as it is picked. A submit moves through startSubmit, which re-sends any
 * uploads that failed or were restored without a result, and then trySubmit. trySubmit hands the
 * trimmed text and the attachment list to the subclass's onSubmitContent only after every image
 * path has an uploaded attachment. The image paths, the path-to-attachment map and the retry queue
 * are shared state that picking, removing, upload callbacks and state restore all keep in step.
 * Subclasses decide whether the screen stays usable while a submit is running, and they end the
 * busy state through resetSubmitState or showErrorAndReset.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.chat.MediaPicker;
import app.chat.MediaResultHandler;
import app.ui.dialog.LoadingDialog;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;
import app.crypto.TextUtil;
import util2.ScreenUtil;
import util2.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WorkSheetBaseActivity extends BaseActivity {

    protected EditText editText;
    protected GridView imageGrid;
    protected Button submitButton;
    protected LinearLayout attachContainer;
    /**
     * Adapter behind the image grid, created in initImageGrid; restoreState and the add and remove
     * paths notify it.
     */
    private BaseAdapter imageAdapter;

    private LoadingDialog progressDialog;
    /**
     * True from startSubmit until resetSubmitState; it blocks a second submit from starting.
     */
    protected boolean submitting;
    /**
     * Set once the content has been handed to onSubmitContent, so later upload callbacks in the
     * same submit do not hand it over again.
     */
    private boolean submitted;
    /**
     * Uploaded attachments keyed by the image's absolute path; a path missing here has not
     * finished uploading.
     */
    private final Map<String, AttachFieldBean> uploadedAttachments = new HashMap<>();
    /**
     * Picked image paths in display order, held to at most six by pickImages and without
     * duplicates by addImage.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Files whose upload failed or was never started after a restore; startSubmit uploads them
     * again.
     */
    private final List<File> pendingFiles = new ArrayList<>();

    private MediaResultHandler.Callback pickerCallback = (file, dir, needRotate) -> addImage(file, dir, needRotate);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worksheet_base_activity);
        setBackAndTitleVisibility(true, true);
        editText = findViewById(R.id.worksheet_base_edit);
        imageGrid = findViewById(R.id.worksheet_base_image_grid);
        submitButton = findViewById(R.id.worksheet_base_submit);
        attachContainer = findViewById(R.id.worksheet_base_attach);
        // The submit button starts the subclass's submit action, and the attachment area starts
        // its attach action.
        submitButton.setOnClickListener(this::onPickClick);
        attachContainer.setOnClickListener(this::onAttachClick);
        initEditor();
        initImageGrid();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from staying attached after the activity is
        // gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Code 4 matches the request passed to showPickMenu in pickImages, and code 101 matches
        // the preview started from the grid; each handled result reaches addImage through
        // pickerCallback.
        if (requestCode == 4) {
            MediaResultHandler.handlePickResult(this, null, data, 6, pickerCallback);
        } else if (requestCode == 6) {
            MediaResultHandler.handleCaptureResult(this, data, requestCode, 4, pickerCallback);
        } else if (requestCode == 101) {
            removeImages(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initEditor() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnTouchListener(this::onEditorTouch);
        // Sets the starting button state while the editor is still empty.
        updateSubmitButton();
    }

    // Keeps the parent from intercepting scroll gestures while the editor is touched
    private boolean onEditorTouch(View v, MotionEvent event) {
        if (v == editText) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    /**
     * While a submit runs this is false, which keeps the submit button disabled; subclasses add
     * their own conditions.
     */
    protected boolean isEditable() {
        return !submitting;
    }

    private void refreshEnabledState() {
        // Inputs stay enabled during a submit only when the subclass allows dismissing while busy;
        // in the base class that is always true.
        boolean b = !submitting || allowDismissWhileBusy();
        editText.setEnabled(b);
        imageGrid.setEnabled(b);
        attachContainer.setEnabled(b);
        updateSubmitButton();
    }

    private void pickImages() {
        // For example, with two images already picked the menu allows four more; at six it does
        // nothing.
        int remain = 6 - imagePaths.size();
        if (remain <= 0) {
            return;
        }
        MediaPicker.showPickMenu(this, null, 4, createCameraFilePath(), remain, false, false);
    }

    private void addImage(File file, String dir, boolean recycle) {
        // Paths are compared as absolute paths, so picking the same file twice keeps only one
        // entry.
        if (imagePaths.contains(file.getAbsolutePath())) {
            return;
        }
        imagePaths.add(file.getAbsolutePath());
        imageAdapter.notifyDataSetChanged();
        // The upload starts right away, so most images are already uploaded by the time the user
        // submits.
        uploadFile(file);
        updateSubmitButton();
    }

    private void removeImages(Intent data) {
        // The preview returns the removed paths under "result"; each one is dropped from the list,
        // the retry queue and the uploaded map, so trySubmit no longer waits for it.
        for (String path :  data.getStringArrayListExtra("result")) {
            imagePaths.remove(path);
            pendingFiles.remove(new File(path));
            uploadedAttachments.remove(path);
        }
        imageAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    private void uploadFile(File file) {
        FileAttachment attachment = new FileAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        NIMClient.getService(MsgService.class).sendFile(attachment).setCallback(new RequestCallbackWrapper<FileAttachment>() {
            @Override
            public void onResult(int code, FileAttachment result, Throwable exception) {
                // Results are ignored once the activity is closing or the image has been removed,
                // so a late callback cannot add an attachment for a deleted image.
                if (isFinishing() || isDestroyed() || !imagePaths.contains(file.getPath())) {
                    return;
                }
                if (code == 200 && result != null && result.getUrl() != null && !result.getUrl().isEmpty()) {
                    AttachFieldBean attach = new AttachFieldBean();
                    attach.setName(result.getDisplayName());
                    attach.setSize(result.getSize());
                    attach.setUrl(result.getUrl());
                    // After a success trySubmit is called; it does nothing unless a submit is
                    // running, and it submits once this was the last missing upload.
                    uploadedAttachments.put(file.getAbsolutePath(), attach);
                    trySubmit();
                } else {
                    // A failed upload is queued for the next startSubmit; during a running submit
                    // the whole submit is also reset with an error toast.
                    pendingFiles.add(file);
                    if (submitting) {
                        showErrorAndReset("附件上传失败，请重试");
                    }
                }
            }
        });
    }

    private void onAttachClick(View view) {
        onAttachAction();
    }

    private void onPickClick(View view) {
        onSubmitAction();
    }

    protected abstract void onAttachAction();

    protected abstract void onSubmitAction();

    protected final void startSubmit() {
        // A repeated tap while a submit runs is ignored.
        if (submitting) {
            return;
        }
        submitting = true;
        submitted = false;
        refreshEnabledState();
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            // The dialog is built once; whether the user can cancel it follows
            // allowDismissWhileBusy, and cancelling it resets the submit state.
            progressDialog.setCancelable(allowDismissWhileBusy());
            progressDialog.setMessage(getString(R.string.worksheet_please_wait));
            progressDialog.setOnCancelListener(this::onProgressCancel);
        }
        progressDialog.show();
        // The queue is copied and cleared before the retries start, so a retry that fails again is
        // queued afresh for a later submit.
        List<File> files = new ArrayList<>(pendingFiles);
        pendingFiles.clear();
        for (File file : files) {
            uploadFile(file);
        }
        // With nothing left to upload, for example no images at all (0 uploaded, 0 paths), this
        // submits at once.
        trySubmit();
    }

    protected boolean allowDismissWhileBusy() {
        return true;
    }

    // Hands the content over once, after every image has an uploaded attachment
    private void trySubmit() {
        // For example, with three images and two uploads done, sizes 2 and 3 differ and it waits;
        // the third upload's callback calls it again.
        if (!submitting || submitted || uploadedAttachments.size() != imagePaths.size()) {
            return;
        }
        List<AttachFieldBean> attachments = new ArrayList<>();
        for (String imagePath : imagePaths) {
            AttachFieldBean attach = uploadedAttachments.get(imagePath);
            if (attach == null) {
                // A size match alone does not prove the keys match, so any path without an
                // attachment still stops the hand-over.
                return;
            }
            attachments.add(attach);
        }
        submitted = true;
        onSubmitContent(editText.getText().toString().trim(), attachments);
    }

    protected abstract void onSubmitContent(String content, List<AttachFieldBean> attachments);

    protected final void showErrorAndReset(String message) {
        // The state is reset before the toast, so the inputs are usable again while the message
        // shows.
        resetSubmitState();
        ToastUtil.showShort(message);
    }

    protected final void resetSubmitState() {
        submitting = false;
        submitted = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        refreshEnabledState();
    }

    /**
     * It needs the views and grid adapter from onCreate, so subclasses call it after
     * super.onCreate. Images saved with an upload result get it back, and all the others are
     * queued so the next submit uploads them.
     */
    protected final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        editText.setText(savedInstanceState.getString("editor_text", ""));
        ArrayList<String> paths = savedInstanceState.getStringArrayList("editor_images");
        if (paths != null) {
            imagePaths.addAll(paths);
        }
        // A missing key gives "{}", which leaves every restored image in the retry queue.
        JSONObject uploads = JSON.parseObject(savedInstanceState.getString("editor_uploads", "{}"));
        for (String path : imagePaths) {
            if (uploads.containsKey(path)) {
                uploadedAttachments.put(path, uploads.getObject(path, AttachFieldBean.class));
            } else {
                pendingFiles.add(new File(path));
            }
        }
        imageAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    protected final void saveState(Bundle outState) {
        outState.putString("editor_text", editText.getText().toString());
        outState.putStringArrayList("editor_images", new ArrayList<>(imagePaths));
        // Uploaded attachments are stored as one JSON object keyed by image path; restoreState
        // reads it back in the same form.
        outState.putString("editor_uploads", JSON.toJSONString(uploadedAttachments));
    }

    protected void updateSubmitButton() {
        // Images alone never enable submit; the trimmed text must not be empty.
        submitButton.setEnabled(isEditable() && !editText.getText().toString().trim().isEmpty());
    }

    private void onProgressCancel(DialogInterface dialog) {
        resetSubmitState();
    }

    /**
     * Unlike the submit check, images without any text count as content here.
     */
    protected boolean hasContent() {
        return !editText.getText().toString().trim().isEmpty() || !imagePaths.isEmpty();
    }

    private void initImageGrid() {
        imageAdapter = new BaseAdapter() {

            // Up to 6 cells; while below the limit the last cell is the add button
            @Override
            public int getCount() {
                // For example, three images give four cells with the add button last, while six
                // images give six cells and no add button.
                return imagePaths.size() < 6 ? imagePaths.size() + 1 : 6;
            }

            @Override
            public Object getItem(int position) {
                return position < imagePaths.size() ? imagePaths.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(WorkSheetBaseActivity.this);
                    // Each cell is a square a quarter of the shorter screen side minus 15dp.
                    int size = ScreenUtil.getMinScreenSize() / 4 - ScreenUtil.dpToPx(15.0F);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (position < imagePaths.size()) {
                    ImageLoader.loadWithPlaceholder("file://" + imagePaths.get(position), imageView);
                } else {
                    // A reused view may still have an image load pending, so it is cleared before
                    // the add icon is set.
                    ImageLoader.clearRequest(imageView);
                    imageView.setImageResource(R.drawable.dash_board_add);
                }
                return imageView;
            }
        };
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setFocusable(false);
        imageGrid.setHorizontalSpacing(ScreenUtil.dpToPx(8));
        imageGrid.setVerticalSpacing(ScreenUtil.dpToPx(8));
        imageGrid.setOnItemClickListener(this::onImageItemClick);
    }

    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the screen must stay locked during a submit, taps on the grid are ignored.
        if (submitting && !allowDismissWhileBusy()) {
            return;
        }
        if (position >= imagePaths.size()) {
            pickImages();
        } else {
            WorkSheetImagePreviewActivity.startForResult(this, 101, imagePaths, position);
        }
    }

    private String createCameraFilePath() {
        // Each camera capture gets a new random .jpg name in temp storage, so captures do not
        // overwrite each other.
        return FileStorage.getPath(TextUtil.randomUuidNoDash() + ".jpg", StorageType.TYPE_TEMP);
    }

}

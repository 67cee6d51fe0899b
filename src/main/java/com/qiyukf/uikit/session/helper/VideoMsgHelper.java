/*
 * Gets one video for a chat screen hosted by a Fragment or an Activity, either recorded in
 * CaptureVideoActivity or chosen through Matisse, and gives it to a listener as a file under the
 * video upload type plus a name. goCaptureVideo and goVideoAlbum store the request code, may send
 * a missing-permission case through a configured SDK event, then request permissions and launch
 * the recorder or picker. The host must pass the returned Intent to onCaptureVideoResult or
 * onSelectLocalVideoResult, which copy or move the first chosen file and call onVideoPicked. The
 * videoFile fields carry the recording target from launch to result.
 */
package com.qiyukf.uikit.session.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.qiyukf.nimlib.NimContext;
import com.qiyukf.nimlib.files.FileNameUtil;
import com.qiyukf.nimlib.net.transfer.file.FileCopyUtil;
import com.qiyukf.uikit.session.activity.CaptureVideoActivity;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;
import com.qiyukf.unicorn.permission.PermissionGroups;
import com.qiyukf.unicorn.mediaselect.Matisse;
import com.qiyukf.unicorn.mediaselect.MimeType;
import com.qiyukf.unicorn.util.DeviceStorageUtils;
import com.qiyukf.unicorn.util.PermissionUtils;
import com.qiyukf.unicorn.util.ToastHelper;
import com.qiyukf.unicorn.util.UriPathUtils;
import com.qiyukf.unicorn.util.file.FileExtensionUtil;
import com.qiyukf.unicorn.util.storage.LogFileNameEncryptor;
import com.qiyukf.unicorn.util.storage.UploadFileType;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class VideoMsgHelper {
    /**
     * Only one of fragment and activity is set, by whichever constructor was used. Most lookups
     * try fragment first.
     */
    private Fragment fragment;

    private Activity activity;

    private VideoMessageHelperListener listener;

    /**
     * Set by goCaptureVideo before chooseVideoFromCamera runs, because the permission callback
     * reads it when it launches the recorder.
     */
    private int captureRequestCode;

    private int localRequestCode;

    /**
     * Temp recording target created on camera permission grant. onCaptureVideoResult falls back to
     * the result's file name when this is null or no longer exists.
     */
    private File videoFile;

    private String videoFilePath;

    public VideoMsgHelper(Fragment fragment, VideoMessageHelperListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public VideoMsgHelper(Activity activity, VideoMessageHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Handles a capture-page result whose type tag is nonzero. Under scoped storage it copies the
     * first URI's content; otherwise it copies the first file path. Only the first item is used,
     * and a null or empty list ends silently with no toast.
     */
    private void onCapturePageSelectLocalVideoResult(Intent data, VideoMessageHelperListener listener){
        if (data == null) {
            return;
        }
        if (DeviceStorageUtils.isScopedStorage()) {
            List<Uri> mSelected = data.getParcelableArrayListExtra("EXTRA_DATA_VIDEO_URL_LIST");
            if (mSelected != null && mSelected.size() != 0 && mSelected.get(0) != null) {
                //得到文件名称
                String newFileName = FileNameUtil.getFileNameFromUri(NimContext.getContext(), mSelected.get(0));
                // The target name joins the URI's file name and the extension of its display name.
                // For example, a name of "abc" and an extension of "mp4" give "abc.mp4" for the
                // video upload type.
                String filePath = LogFileNameEncryptor.getFilePath(newFileName + "." + FileExtensionUtil.getExtension(UriPathUtils.getDisplayName(NimContext.getContext(), mSelected.get(0))), UploadFileType.TYPE_VIDEO);
                // A failed copy shows a toast, and the listener is not called.
                if (FileCopyUtil.copyUri(NimContext.getContext(), mSelected.get(0), filePath)) {
                    if (listener != null) {
                        listener.onVideoPicked(new File(filePath), newFileName);
                    }
                } else {
                    ToastHelper.show(R.string.ysf_video_exception);
                }
            }
        } else {
            List<String> mSelected = data.getStringArrayListExtra("EXTRA_DATA_VIDEO_PATH");
            if (mSelected != null && mSelected.size() != 0 && !TextUtils.isEmpty(mSelected.get(0))) {
                //得到文件名称
                String newFileName = FileNameUtil.getFileNameFromPath(mSelected.get(0));
                String filePath = LogFileNameEncryptor.getFilePath(newFileName + "." + FileExtensionUtil.getExtension(mSelected.get(0)), UploadFileType.TYPE_VIDEO);
                // copyFile reports failure as -1; any other value counts as success.
                if (FileCopyUtil.copyFile(mSelected.get(0), filePath) != -1) {
                    if (listener != null) {
                        listener.onVideoPicked(new File(filePath), newFileName);
                    }
                } else {
                    ToastHelper.show(R.string.ysf_video_exception);
                }
            }
        }
    }

    /**
     * Uses the fragment's permission helper when there is a fragment, otherwise the activity's,
     * and does nothing when neither exists. After the camera permissions are granted, it builds a
     * random-UUID .mp4 path under the temp type, stores it in the fields, and starts the recorder
     * with captureRequestCode.
     */
    protected void chooseVideoFromCamera() {
        PermissionUtils permissionRequest = fragment != null ? PermissionUtils.with(fragment) : (activity != null ? PermissionUtils.with(activity) : null);
        if (permissionRequest == null) {
            return;
        }
        permissionRequest.permissions(PermissionGroups.CAMERA_PERMISSIONS)
                .callback(new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (!LogFileNameEncryptor.checkDirectory(UploadFileType.TYPE_VIDEO)) {
                            return;
                        }
                        videoFilePath = LogFileNameEncryptor.getFilePath(UUID.randomUUID().toString() + ".mp4"
                                , UploadFileType.TYPE_TEMP);
                        // With no usable path the recorder is not started, and the user sees no
                        // message.
                        if (videoFilePath == null) {
                            Log.e("TAG","videoFilePath = " + videoFilePath + "this is ");
                            return;
                        }

                        // Stored so that onCaptureVideoResult can find the recorded file
                        // afterwards.
                        videoFile = new File(videoFilePath);

                        if (fragment != null) {
                            CaptureVideoActivity.start(fragment, videoFilePath, captureRequestCode);
                        } else if (activity != null) {
                            CaptureVideoActivity.start(activity, videoFilePath, captureRequestCode);
                        }
                    }

                    @Override
                    public void onDenied() {
                        ToastHelper.show(R.string.ysf_no_permission_video);
                    }
                }).request();
    }

    /**
     * After the album permissions are granted, opens the Matisse picker filtered to video MIME
     * types, returning under localRequestCode. Denial shows a toast.
     */
    protected void chooseVideoFromLocal() {
        PermissionUtils permissionRequest = fragment != null ? PermissionUtils.with(fragment) : (activity != null ? PermissionUtils.with(activity) : null);
        if (permissionRequest == null) {
            return;
        }
        permissionRequest.permissions(PermissionGroups.ALBUM_PERMISSIONS)
                .callback(new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (fragment != null) {
                            Matisse.startSelectMediaFile(fragment, MimeType.ofVideo(), 1, localRequestCode);
                        } else if (activity != null) {
                            Matisse.startSelectMediaFile(activity, MimeType.ofVideo(), 1, localRequestCode);
                        }
                    }

                    @Override
                    public void onDenied() {
                        ToastHelper.show(R.string.ysf_no_permission_photo);
                    }
                }).request();
    }

    /**
     * Stores the request code first, since chooseVideoFromCamera's callback reads it. The extra
     * step runs only when SDK events and an event factory are configured and a camera permission
     * is missing. Then the handler from eventOf(5) receives a permission-request entry, and every
     * outcome except interception goes on to chooseVideoFromCamera, which does its own permission
     * request. Without a handler, or in any other case, it calls chooseVideoFromCamera directly.
     */
    public void goCaptureVideo(int captureRequestCode) {
        this.captureRequestCode = captureRequestCode;
        if (UnicornSdk.getConfig().sdkEvents != null && UnicornSdk.getConfig().sdkEvents.eventProcessFactory != null) {
            // Checks against the activity when there is no fragment, else against the fragment's
            // context.
            if (!PermissionUtils.hasPermissions(fragment == null ? activity : fragment.getContext(), PermissionGroups.CAMERA_PERMISSIONS)) {
                //判断有无权限，若无，则回调，有则走原来的权限过滤
                UnicornEventBase unicornEventBase = UnicornSdk.getConfig().sdkEvents.eventProcessFactory.eventOf(5);
                if (unicornEventBase != null) {
                    List<String> requestPermissions = Arrays.asList(PermissionGroups.CAMERA_PERMISSIONS);
                    RequestPermissionEventEntry requestPermissionEventEntry = new RequestPermissionEventEntry();
                    requestPermissionEventEntry.setScenesType(1);
                    requestPermissionEventEntry.setPermissionList(requestPermissions);
                    unicornEventBase.onEvent(requestPermissionEventEntry, activity == null ? fragment.getContext() : activity, new EventCallback() {
                        @Override
                        public void onProcessEventSuccess(Object o) {
                            chooseVideoFromCamera();
                        }

                        @Override
                        public void onInterceptEvent() {
                            ToastHelper.show(R.string.ysf_no_permission_video);
                        }

                        @Override
                        public void onNotPorcessEvent() {
                            chooseVideoFromCamera();
                        }

                        @Override
                        public void onPorcessEventError() {
                            chooseVideoFromCamera();
                        }
                    });
                    // Returns so the recorder does not also start while the event handler is still
                    // deciding.
                    return;
                }
                // A factory with no handler for this event falls back to the normal permission
                // request.
                chooseVideoFromCamera();
                return;
            }
        }

        chooseVideoFromCamera();
    }

    /**
     * Same flow as goCaptureVideo, but with album permissions, scenes type 4, and
     * chooseVideoFromLocal as the continuation.
     */
    public void goVideoAlbum(int localRequestCode) {
        this.localRequestCode = localRequestCode;
        if (UnicornSdk.getConfig().sdkEvents != null && UnicornSdk.getConfig().sdkEvents.eventProcessFactory != null) {
            if (!PermissionUtils.hasPermissions(fragment == null ? activity : fragment.getContext(), PermissionGroups.ALBUM_PERMISSIONS)) {
                //判断有无权限，若无，则回调，有则走原来的权限过滤
                UnicornEventBase unicornEventBase = UnicornSdk.getConfig().sdkEvents.eventProcessFactory.eventOf(5);
                if (unicornEventBase != null) {
                    List<String> requestPermissions = Arrays.asList(PermissionGroups.ALBUM_PERMISSIONS);
                    RequestPermissionEventEntry requestPermissionEventEntry = new RequestPermissionEventEntry();
                    requestPermissionEventEntry.setScenesType(4);
                    requestPermissionEventEntry.setPermissionList(requestPermissions);
                    unicornEventBase.onEvent(requestPermissionEventEntry, activity == null ? fragment.getContext() : activity, new EventCallback() {
                        @Override
                        public void onProcessEventSuccess(Object o) {
                            chooseVideoFromLocal();
                        }

                        @Override
                        public void onInterceptEvent() {
                            ToastHelper.show(R.string.ysf_no_permission_photo);
                        }

                        @Override
                        public void onNotPorcessEvent() {
                            chooseVideoFromLocal();
                        }

                        @Override
                        public void onPorcessEventError() {
                            chooseVideoFromLocal();
                        }
                    });
                    return;
                }
                chooseVideoFromLocal();
                return;
            }
        }
        chooseVideoFromLocal();
    }

    /**
     * A type tag of 0, which is also the default when the tag is absent, means a recording; any
     * other value is sent to the local-selection handler.
     */
    public void onCaptureVideoResult(Intent data) {
        if (data == null) {
            return;
        }
        int type = data.getIntExtra("SELECT_VIDEO_TYPE_TAG", 0);
        if (type == 0) {
            // Rebuilds the file from the result's file name when the stored temp file is missing,
            // so a result can still be handled without the earlier launch state.
            if (videoFile == null || !videoFile.exists()) {
                String fileName = data.getStringExtra("EXTRA_DATA_FILE_NAME");
                if (!TextUtils.isEmpty(fileName)) {
                    videoFile = new File(fileName);
                }
            }
            if (videoFile != null && videoFile.exists()) {
                // An empty recording is deleted and nothing is reported to the listener.
                if (videoFile.length() <= 0) {
                    videoFile.delete();
                } else {
                    String oldPath = videoFile.getPath();
                    //得到文件名称
                    String newFileName = FileNameUtil.getFileNameFromPath(data.getStringExtra("EXTRA_DATA_FILE_NAME"));
                    String newLogPath = LogFileNameEncryptor.getFilePath(newFileName + ".mp4", UploadFileType.TYPE_VIDEO);
                    // If the move fails, the listener is not called and no toast is shown.
                    if (FileCopyUtil.moveFile(oldPath, newLogPath)) {
                        if (listener != null) {
                            listener.onVideoPicked(new File(newLogPath), newFileName);
                        }
                    }
                }
            }
        } else {
            onCapturePageSelectLocalVideoResult(data, listener);
        }
    }

    /**
     * Needs a context from the fragment or the activity and returns when there is none. Only the
     * first selected item is used.
     */
    public void onSelectLocalVideoResult(Intent data) {
        Context context = fragment == null ? activity : fragment.getContext();
        if (data == null || context == null) {
            return;
        }
        // The path list must have a non-empty first entry in both branches. That path also
        // supplies the extension when the scoped-storage branch copies through the URI.
        List<String> mSelected = com.qiyukf.unicorn.mediaselect.Matisse.obtainPathResult(data);
        if (mSelected == null || mSelected.size() == 0 || TextUtils.isEmpty(mSelected.get(0)))
            return;
        if (DeviceStorageUtils.isScopedStorage()) {
            List<Uri> mSelected2 = com.qiyukf.unicorn.mediaselect.Matisse.obtainResult(data);
            if (mSelected2 == null || mSelected2.size() == 0 || mSelected2.get(0) == null) {
                return;
            }
            //得到文件名称
            String newFileName = FileNameUtil.getFileNameFromUri(context, mSelected2.get(0));
            // The base name comes from the URI, but the extension comes from the path list's first
            // entry.
            String filePath = LogFileNameEncryptor.getFilePath(newFileName + "." + FileExtensionUtil.getExtension(mSelected.get(0)), UploadFileType.TYPE_VIDEO);
            if (FileCopyUtil.copyUri(context, mSelected2.get(0), filePath)) {
                if (listener != null) {
                    listener.onVideoPicked(new File(filePath), newFileName);
                }
            } else {
                ToastHelper.show(R.string.ysf_video_exception);
            }
        } else {
            //得到文件名称
            String newFileName = FileNameUtil.getFileNameFromPath(mSelected.get(0));
            String filePath = LogFileNameEncryptor.getFilePath(newFileName + "." + FileExtensionUtil.getExtension(mSelected.get(0)), UploadFileType.TYPE_VIDEO);
            if (FileCopyUtil.copyFile(mSelected.get(0), filePath) != -1) {
                if (listener != null) {
                    listener.onVideoPicked(new File(filePath), newFileName);
                }
            } else {
                ToastHelper.show(R.string.ysf_video_exception);
            }
        }
    }

    /**
     * Receives the copied or moved file and the name taken from its source, without the extension
     * that was added to the file.
     */
    public interface VideoMessageHelperListener {
        void onVideoPicked(File videoFile, String displayName);
    }

}

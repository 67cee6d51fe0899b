/*
 * Offers a chooser for taking a photo, capturing a video, picking images or importing videos, and
 * launches the matching screen with a request code. It also turns the returned video Intent into a
 * file handed to OnVideoPickedListener. startCaptureVideo stores the temp path in the static
 * videoFile and videoPath, which handleVideoResult reads later, so a capture has to be started
 * before its result is handled. A captured video is renamed by its MD5 into video storage on the
 * calling thread. Imported Uris go through importVideos, which runs buildPickResult for each Uri
 * on AsyncTask's thread pool and reports results or toasts on the main thread.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.message.CaptureVideoActivity;
import com.qiyukf.desk.ui.chat.activity.pick.PickImageActivity;
import com.qiyukf.desk.video.MeetingVideoManager;

import app.crypto.Md5Util;
import app.crypto.TextUtil;
import app.ui.dialog.DialogUtils;
import app.util2.MediaUtils;
import app.util2.PermissionHelper;

import fileutil.FileOps;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util2.KeyboardUtils;
import util2.ToastUtil;

/**
 * 图片 / 视频选取：选择菜单、拍摄视频，以及拍摄 / 导入视频结果的处理。
 */
public class MediaPicker {

    // 拍摄视频相关。
    private static File videoFile;
    /**
     * Set by startCaptureVideo and read back by handleVideoResult; both fields are static, so only
     * the latest capture is tracked, and nothing here clears them after handling.
     */
    private static String videoPath;

    /** 生成临时视频文件路径并启动拍摄视频页面。 */
    public static void startCaptureVideo(Activity activity, Fragment fragment, int requestCode) {
        // Returns silently when video storage is unavailable, so no capture screen opens and the
        // caller gets no result.
        if (!FileStorage.isAvailable(StorageType.TYPE_VIDEO)) {
            return;
        }
        // The temp file is named with a fresh random UUID plus .mp4 in TYPE_TEMP, and the same
        // path is handed to the capture screen.
        videoPath = FileStorage.getWritePath(TextUtil.randomUuid() + ".mp4", StorageType.TYPE_TEMP);
        if (videoPath == null) {
            Log.e("TAG", "videoFilePath = " + videoPath + "this is ");
            return;
        }
        // new File only builds a path and nothing is created on disk here, which is why
        // handleVideoResult checks exists() before using it.
        videoFile = new File(videoPath);
        Log.e("TAG", "videoFile = " + videoFile + "this is ");
        // Without a fragment the result arrives in the activity's onActivityResult, otherwise in
        // the fragment's, and that is where it must be forwarded to handleVideoResult.
        if (fragment == null) {
            activity.startActivityForResult(new Intent(activity, CaptureVideoActivity.class)
                .putExtra("EXTRA_DATA_FILE_NAME", videoPath), requestCode);
        } else {
            CaptureVideoActivity.start(fragment, videoPath, requestCode);
        }
    }

    /**
     * 拍摄/导入的视频回调。
     * <p>拍摄：videoFile 已在 {@link #startCaptureVideo} 创建，这里计算 MD5 并迁移到 video 目录后回调。</p>
     * <p>导入：把多个视频 Uri 异步解析 + 校验（大小/时长）后逐个回调。</p>
     */
    public static void handleVideoResult(Context context, Intent data, OnVideoPickedListener listener) {
        // A null result Intent ends handling with no callback.
        if (data == null) {
            return;
        }
        // A missing or 0 SELECT_VIDEO_TYPE_TAG means a fresh capture; any other value means
        // imported Uris listed under EXTRA_DATA_VIDEO_URL_LIST.
        int videoType = data.getIntExtra("SELECT_VIDEO_TYPE_TAG", 0);
        if (videoType == 0) {
            // 拍摄：videoFile 为 null 或文件已不存在时，改用 CaptureVideoActivity
            // 通过 Intent 额外参数回传的文件路径（EXTRA_DATA_FILE_NAME）兜底。
            if (videoFile == null || !videoFile.exists()) {
                String realPath = data.getStringExtra("EXTRA_DATA_FILE_NAME");
                if (!TextUtils.isEmpty(realPath)) {
                    videoFile = new File(realPath);
                }
            }
            if (videoFile == null || !videoFile.exists()) {
                return;
            }
            if (videoFile.length() <= 0) {
                //拍摄结束视频文件大小为0，删除
                videoFile.delete();
                return;
            }
            String filePath = videoFile.getPath();
            String displayName = videoFile.getName();
            // The MD5 becomes the stored name: a digest d gives d.mp4 in TYPE_VIDEO, so recording
            // identical bytes twice targets the same destination.
            String fileMd5 = Md5Util.md5File(filePath);
            String destFilePath = FileStorage.getWritePath(fileMd5 + ".mp4", StorageType.TYPE_VIDEO);
            // The listener fires only when the move succeeds; on failure nothing is reported.
            boolean copySuccess = FileOps.moveFile(filePath, destFilePath);
            if (copySuccess && listener != null) {
                // The display name passed is the temp file's name: the random UUID name from
                // startCaptureVideo, or the name from EXTRA_DATA_FILE_NAME.
                listener.onVideoPicked(new File(destFilePath), fileMd5, displayName);
            }
        } else {
            List<Uri> uris = data.getParcelableArrayListExtra("EXTRA_DATA_VIDEO_URL_LIST");
            if (uris != null && !uris.isEmpty()) {
                // Imports coming back from the capture screen always use the 50 MB cap (52428800 =
                // 50 × 1024 × 1024 bytes).
                importVideos(context, uris, 52428800L, listener);
            }
        }
    }


    /**
     * 从相册/文件选择的视频 Uri 处理。
     *
     * @param smallLimit true 时文件大小上限为 25MB，否则为 50MB。
     */
    public static void handleImportResult(Context context, Intent data, boolean smallLimit, OnVideoPickedListener listener) {
        if (data == null) {
            return;
        }
        List<Uri> uriList = MediaUtils.extractUris(context, data, 9);
        // An Intent with no usable Uris stops here, before any background task starts.
        if (uriList.isEmpty()) {
            return;
        }
        // smallLimit selects 26214400 (25 × 1024 × 1024) instead of 52428800 bytes.
        importVideos(context, uriList, smallLimit ? 26214400L : 52428800L, listener);
    }

    /**
     * 异步导入视频 Uri：放后台解析文件 + 读取视频时长 + 校验大小，主线程回调。
     *
     * @param uriList    待处理的视频 Uri 列表
     * @param maxSize    文件大小上限（字节）
     */
    private static void importVideos(Context context, List<Uri> uriList, long maxSize, OnVideoPickedListener listener) {
        // A null context is dropped before any work, so the listener is never called.
        if (context == null) {
            return;
        }
        // The task captures only the application context, so the caller's Activity is not kept
        // referenced while the Uris are resolved.
        Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, List<PickResult>>() {
            @Override
            protected List<PickResult> doInBackground(Void... voids) {
                List<PickResult> results = new ArrayList<>();
                for (Uri uri : uriList) {
                    results.add(buildPickResult(appContext, uri, maxSize));
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<PickResult> results) {
                for (PickResult result : results) {
                    // STATUS_TIME_LIMIT covers both overlong and oversized videos, so both show
                    // the time-limit message.
                    if (result.status == PickResult.STATUS_TIME_LIMIT) {
                        ToastUtil.showShortRes(R.string.qiyukf_session_send_msg_video_time_limit);
                    } else if (result.status != PickResult.STATUS_OK) {
                        ToastUtil.showShortRes(R.string.qiyukf_session_send_file_is_fail);
                    } else if (listener != null) {
                        // Given buildPickResult's constructor call, the second and third arguments
                        // here are the MD5 and the display name, matching the order used by the
                        // capture path.
                        listener.onVideoPicked(result.file, result.displayName, result.mimeType);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** 后台线程：把视频 Uri 解析为缓存文件，并做大小 / 时长校验。 */
    private static PickResult buildPickResult(Context context, Uri uri, long maxSize) {
        // Size and duration are read from the Uri first, so an oversized or overlong pick is
        // rejected before it is resolved into a temp file.
        long videoSize = MediaUtils.getFileSize(context, uri);
        long videoDuration = MediaUtils.getVideoDuration(context, uri);
        // A 60 MB file (62914560 bytes) against maxSize 52428800 fails here, as does a duration of
        // 30001; exactly 30000 still passes.
        if (videoSize > maxSize || videoDuration > 30 * 1000) {
            return PickResult.failedWith(PickResult.STATUS_TIME_LIMIT);
        }
        String displayName = MediaUtils.getDisplayName(context, uri);
        // From this point the resolved temp file is deleted on every failure branch below before
        // returning.
        File srcFile = MediaUtils.resolveFileFromUri(context, uri, StorageType.TYPE_TEMP);
        if (srcFile == null) {
            return PickResult.failedWith(PickResult.STATUS_FAIL);
        }
        // The resolved file's own length and duration are checked again, because this file is what
        // gets stored.
        if (srcFile.length() <= 0) {
            FileOps.deleteFile(srcFile.getAbsolutePath());
            return PickResult.failedWith(PickResult.STATUS_FAIL);
        }
        if (srcFile.length() > maxSize) {
            FileOps.deleteFile(srcFile.getAbsolutePath());
            return PickResult.failedWith(PickResult.STATUS_TIME_LIMIT);
        }

        // 再读取文件本身的时长，<=0 视为不合法。
        long duration = MediaUtils.getVideoDurationFromPath(srcFile.getAbsolutePath());
        if (duration <= 0) {
            FileOps.deleteFile(srcFile.getAbsolutePath());
            return PickResult.failedWith(PickResult.STATUS_FAIL);
        }
        if (duration > 30 * 1000) {
            FileOps.deleteFile(srcFile.getAbsolutePath());
            return PickResult.failedWith(PickResult.STATUS_TIME_LIMIT);
        }
        String fileName = srcFile.getName();
        // The name before the last dot is used as the MD5, so abc123.mp4 gives abc123; with no
        // dot, or a dot at index 0, the digest is computed from the content instead.
        int lastDotIndex = fileName.lastIndexOf('.');
        String md5;
        if (lastDotIndex > 0) {
            md5 = fileName.substring(0, lastDotIndex);
        } else {
            md5 = Md5Util.md5File(srcFile.getAbsolutePath());
        }
        if (TextUtils.isEmpty(md5)) {
            FileOps.deleteFile(srcFile.getAbsolutePath());
            return PickResult.failedWith(PickResult.STATUS_FAIL);
        }

        // The destination keeps the temp file's name, so two imports that resolve to the same name
        // share one stored file.
        String destPath = FileStorage.getWritePath(fileName, StorageType.TYPE_VIDEO);
        if (TextUtils.isEmpty(destPath)) {
            FileOps.deleteFile(srcFile.getAbsolutePath());
            return PickResult.failedWith(PickResult.STATUS_FAIL);
        }

        File destFile = new File(destPath);
        // An existing destination file is reused as is and only the temp copy is removed;
        // otherwise a move is tried first, then a copy, where -1 from copyFile means failure.
        if (destFile.isFile()) {
            FileOps.deleteFile(srcFile.getAbsolutePath());
        } else if (!FileOps.moveFile(srcFile.getAbsolutePath(), destPath)) {
            long index = FileOps.copyFile(srcFile.getAbsolutePath(), destPath);
            if (index == -1) {
                FileOps.deleteFile(srcFile.getAbsolutePath());
                return PickResult.failedWith(PickResult.STATUS_FAIL);
            }
            FileOps.deleteFile(srcFile.getAbsolutePath());
        }
        // The constructor order is file, displayName, mimeType, status, so md5 is stored in
        // displayName and the display name in mimeType.
        return new PickResult(destFile, md5, displayName, PickResult.STATUS_OK);
    }

    /**
     * Outcome of one imported Uri; a failure carries only its status, with file and both strings
     * null.
     */
    private static final class PickResult {

        /**
         * STATUS_OK is the only status that reaches the listener; the other two select which toast
         * is shown.
         */
        private static final int STATUS_OK = 0;
        private static final int STATUS_TIME_LIMIT = 1;
        private static final int STATUS_FAIL = 2;

        private final int status;
        private final File file;
        private final String displayName;
        private final String mimeType;

        private PickResult(File file, String displayName, String mimeType, int status) {
            this.file = file;
            this.displayName = displayName;
            this.mimeType = mimeType;
            this.status = status;
        }

        private static PickResult failedWith(int status) {
            return new PickResult(null, null, null, status);
        }
    }

    /** 视频处理完成回调。 */
    public interface OnVideoPickedListener {
        /**
         * @param file     缓存目录中的视频文件
         * @param fileMd5  视频文件 MD5
         * @param mimeType 显示名
         */
        void onVideoPicked(File file, String fileMd5, String mimeType);
    }

    /**
     * 统一"添加图片 / 添加视频"选择菜单（拍照 / 拍摄视频 / 相册 / 导入视频）。
     *
     * @param allowVideo                 true 展示视频入口并允许录像。
     */
    public static void showPickMenu(Activity activity, Fragment fragment, int count, String tag, int mode, boolean allowVideo, boolean video60Second) {
        KeyboardUtils.hideSoftInput(activity);
        // The item order defines the indices in handleSourceChoice: with video, 0 to 3 reach
        // camera, video capture, image picker and video import; without video only 0 (camera) and
        // 1 (image picker) exist, so reordering items means changing those index checks.
        CharSequence[] items = allowVideo
            ? new CharSequence[]{activity.getApplicationContext().getString(R.string.qiyukf_session_image_shoot),
            activity.getApplicationContext().getString(R.string.qiyukf_session_video),
            activity.getApplicationContext().getString(R.string.qiyukf_session_video_select),
            activity.getApplicationContext().getString(R.string.qiyukf_session_image_file_select)}
            : new CharSequence[]{activity.getApplicationContext().getString(R.string.qiyukf_session_image_shoot),
            activity.getApplicationContext().getString(R.string.qiyukf_session_video_select)};
        // The chosen index is forwarded together with every captured argument; video60Second only
        // affects the import request code.
        DialogUtils.showListDialog(activity, null, items, true, which -> handleSourceChoice(activity, fragment, count, tag, allowVideo, mode, video60Second, which));
    }

    /**
     * 用户在 showPickMenu 里的选项分发：拍照 / 拍摄视频 / 相册选择 / 导入视频。
     * 无视频入口时 index 1 即"从相册选图"。
     */
    private static void handleSourceChoice(Activity activity, Fragment fragment, int count, String tag,
        boolean allowVideo, int mode, boolean video60Second, int index) {
        if (index == 0) {
            // Each camera entry refuses to start while MeetingVideoManager reports busy, before
            // any permission prompt appears.
            if (MeetingVideoManager.getInstance().isBusy()) {
                ToastUtil.showShort("视频通话中,无法拍摄照片");
                return;
            }
            // The picker screen opens only after CAMERA is granted, and its mode is fixed at 1
            // here instead of using the caller's mode.
            PermissionHelper.requestPermissionsWithResId(activity, fragment,
                new String[]{Manifest.permission.CAMERA},
                R.string.permission_camera_desc,
                new PermissionHelper.PermissionListener() {
                    @Override
                    public void onAllGranted() {
                        if (fragment == null) {
                            PickImageActivity.startFromActivity(activity, count, 2, tag, 1);
                        } else {
                            PickImageActivity.startFromFragment(fragment, count, 2, tag, 1);
                        }
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showShortRes(R.string.toast_no_camera_permission);
                    }

                    @Override public void onOpenSettings() {}
                });
        } else if (index == 1) {
            if (allowVideo) {
                if (MeetingVideoManager.getInstance().isBusy()) {
                    ToastUtil.showShort("视频通话中,无法拍摄视频");
                    return;
                }
                PermissionHelper.requestPermissionsWithResId(activity, fragment,
                    new String[]{Manifest.permission.CAMERA},
                    R.string.permission_video_camera_desc,
                    new PermissionHelper.PermissionListener() {
                        @Override
                        public void onAllGranted() {
                            // startCaptureVideo launches from the fragment, or from the activity
                            // when there is none. The request code is (0 + 1) << 8 + 1 = 257.
                            startCaptureVideo(activity, fragment, makeRequestCode(1, 0));
                        }

                        @Override
                        public void onDenied() {
                            ToastUtil.showShortRes(R.string.toast_no_video_camera_permission);
                        }

                        @Override public void onOpenSettings() {}
                    });
            } else {
                // 无视频入口时第二项就是"从相册选图"
                launchImagePicker(activity, fragment, count, tag, mode);
            }
        } else if (index == 2) {
            // Same picker launch as index 1 without video, using the caller's mode.
            launchImagePicker(activity, fragment, count, tag, mode);
        } else if (index == 3) {
            Intent videoIntent = MediaUtils.createVideoPickIntent(true, 9);
            // With video60Second the request type is 54, giving (0 + 1) << 8 + 54 = 310; otherwise
            // type 2 gives 258, and the result handler has to match these codes.
            int requestCode = makeRequestCode(video60Second ? 54 : 2, 0);
            if (fragment != null) {
                fragment.startActivityForResult(videoIntent, requestCode);
            } else {
                activity.startActivityForResult(videoIntent, requestCode);
            }
        }
    }

    /** 打开图片选择页。 */
    private static void launchImagePicker(Activity activity, Fragment fragment, int count, String tag, int mode) {
        // The result returns to the fragment when one is given, otherwise to the activity.
        if (fragment == null) {
            PickImageActivity.startFromActivity(activity, count, 1, tag, mode);
        } else {
            PickImageActivity.startFromFragment(fragment, count, 1, tag, mode);
        }
    }

    /** 请求类型放在低 8 位，tag + 1 放在其上的位中。 */
    public static int makeRequestCode(int what, int tag) {
        // Any bit above the low 8 in what is rejected: 300 (0x12C) throws, while 255 is accepted.
        if ((what & ~0xFF) != 0)
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        // Adding 1 keeps the high part non-zero for tag 0; what 2 with tag 3 gives (4 << 8) + 2 =
        // 1026, while tag -1 leaves only the low byte.
        return ((tag + 1) << 8) + (what & 0xFF);
    }
}

package com.qiyukf.desk.ui.chat.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.JsonParser;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.chat.actions.ChatAction;
import com.qiyukf.desk.ui.chat.activity.info.FileDownloadActivity;
import com.qiyukf.desk.ui.chat.activity.pick.PickImageActivity;
import com.qiyukf.desk.util.storage.FileStorage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import audio.AudioPlayManager;
import im.ImStandIn;

/**
 * The chat's media jobs from the program's start, as ChatScreenTest opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private static ImStandIn im;
    private final ChatScreenTest screen = new ChatScreenTest();

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatScreenTest.startStandIns();
        im = ImStandIn.use();
    }

    /**
     * Each test is a new install with folders of its own, which FileStorage and the library's FileProvider
     * keep once per process: both learn this install's.
     */
    @Before
    public void useThisInstallsFolders() throws Exception {
        FileStorage.init(RuntimeEnvironment.getApplication(), null);
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    /** Opens the chat's action panel and taps the action with this title, as its grid does. */
    private static void tapAction(Activity chat, int title) {
        chat.findViewById(R.id.msg_send_more_switch).performClick();
        ViewGroup panel = chat.findViewById(R.id.action_panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        GridView grid = (GridView) ((ViewGroup) panel.findViewById(R.id.action_vp)).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ChatAction) grid.getAdapter().getItem(i)).getTitleId() == title) {
                grid.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** A photo taken from the chat's picture action is uploaded (token 6/1, then HTTP) and goes out. */
    @Test
    public void sendAPhoto() throws Exception {
        VisitorMessageActivity chat = screen.openChat("能发张图片吗？");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapAction(chat, R.string.input_panel_pic);
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView(); // each item names what it opens
        assertEquals("拍照 录像 从相册选择 选择视频", sources.getAdapter().getItem(0) + " " + sources.getAdapter().getItem(1) + " "
                + sources.getAdapter().getItem(2) + " " + sources.getAdapter().getItem(3));
        sources.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
        Intent camera = shadowOf(picker).getNextStartedActivity();
        File photo = new File(pick.getStringExtra("output_path"));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(photo.length(), uploaded(1).size());
    }

    /** The file of the first message of this type the agent sent, as the object store keeps it. */
    private ByteArrayOutputStream uploaded(int type) throws Exception {
        waitFor(() -> screen.visitor.messages.stream().anyMatch(m -> String.valueOf(type).equals(m.get(8))));
        String attach = screen.visitor.messages.stream().filter(m -> String.valueOf(type).equals(m.get(8))).findFirst().get().get(10);
        return im.objectStore.objects.get(new URL(JsonParser.parseString(attach).getAsJsonObject().get("url").getAsString()).getPath().substring(1));
    }

    /** The chat's row of the first message that matches. */
    private static View row(Activity chat, Predicate<IMMessage> which) {
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IMMessage && which.test((IMMessage) item)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** Long-presses the row's content and clicks the menu item with this label. */
    private static void menu(Activity chat, View row, int label) {
        row.findViewById(R.id.message_item_content).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        popup.getContentView().findViewsWithText(items, chat.getString(label), View.FIND_VIEWS_WITH_TEXT);
        View item = items.get(0);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A text the agent sent is recalled from its menu (cmd 27); the server's cmd 28 marks it recalled. */
    @Test
    public void recallASentText() throws Exception {
        VisitorMessageActivity chat = screen.openChat("你好");
        ((EditText) chat.findViewById(R.id.msg_send_input_edit_text)).setText("发错了");
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> screen.visitor.messages.stream().anyMatch(m -> "发错了".equals(m.get(9))));
        waitFor(() -> row(chat, m -> "发错了".equals(m.getContent()) && m.getStatus() == MsgStatusEnum.success) != null);
        menu(chat, row(chat, m -> "发错了".equals(m.getContent())), R.string.item_popup_recall);
        waitFor(() -> row(chat, m -> "发错了".equals(m.getContent()) && m.getStatus() == MsgStatusEnum.recall) != null);
        // its row says so
        View recalledRow = row(chat, m -> "发错了".equals(m.getContent()));
        start.DeskTestSupport.layout(recalledRow);
        assertTrue(start.DeskTestSupport.withText(recalledRow, "已撤回").getWidth() > 0);
        assertTrue(screen.visitor.messages.stream().noneMatch(m -> "发错了".equals(m.get(9))));
        // the session's record (its HTTP history) shows it recalled too
        String recalled = "";
        for (com.google.gson.JsonElement m : http.ApiStandIn.rows(http.ApiStandIn.use().corps.get("demo"), "messages")) {
            if ("发错了".equals(http.ApiStandIn.str(m.getAsJsonObject(), "content"))) {
                recalled += http.ApiStandIn.num(m.getAsJsonObject(), "status");
            }
        }
        assertEquals("2", recalled);
    }

    /** A recorded video goes out; its menu plays it, saves it to the album and recalls it. */
    @Test
    public void sendWatchSaveAndRecallAVideo() throws Exception {
        VisitorMessageActivity chat = screen.openChat("发个视频看看");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapAction(chat, R.string.input_panel_pic);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent record = shadowOf(chat).getNextStartedActivity();
        CaptureVideoActivity recorder = Robolectric.buildActivity(CaptureVideoActivity.class, record).setup().get();
        Intent camera = shadowOf(recorder).getNextStartedActivity();
        Files.write(new File(record.getStringExtra("EXTRA_DATA_FILE_NAME")).toPath(), new byte[4096]);
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        assertEquals(4096, uploaded(3).size());

        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.video && m.getStatus() == MsgStatusEnum.success) != null);
        menu(chat, row(chat, m -> m.getMsgType() == MsgTypeEnum.video), R.string.watch_video);
        WatchVideoActivity player = Robolectric.buildActivity(WatchVideoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.watch_video_view)).getVideoURIString().endsWith(".mp4"));

        ByteArrayOutputStream album = new ByteArrayOutputStream(); // the device's media store takes the copy
        shadowOf(chat.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        menu(chat, row(chat, m -> m.getMsgType() == MsgTypeEnum.video), R.string.save);
        waitFor(() -> chat.getString(R.string.file_saved_to_album).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4096, album.size());

        menu(chat, row(chat, m -> m.getMsgType() == MsgTypeEnum.video), R.string.item_popup_recall);
        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.video && m.getStatus() == MsgStatusEnum.recall) != null);
    }

    /** The pick menu shown from a screen with no fragment records a video from that screen. */
    @Test
    public void aScreenWithNoFragmentRecordsAVideo() throws Exception {
        VisitorMessageActivity chat = screen.openChat("录一段给我");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.chat.MediaPicker.showPickMenu(chat, null, 1, "", 1, true, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent record = shadowOf(chat).getNextStartedActivity();
        assertEquals(CaptureVideoActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getStringExtra("EXTRA_DATA_FILE_NAME").endsWith(".mp4"));
    }

    /** The microphone: what the recorder records is a second and a half of sound, written when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.createDirectories(Paths.get(getOutputPath()).getParent());
                Files.write(Paths.get(getOutputPath()), new byte[1600]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The visitor's voice or file message: its file is in the object store, its attach points at it. */
    private void visitorSendsFile(int type, String object, String name, byte[] data, String words, String more) throws Exception {
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        stored.write(data);
        im.objectStore.objects.put("nim/" + object, stored);
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        im.visitorSends(screen.visitor.id, type, words, "{\"url\": \"http://nos.storage.example/nim/" + object + "\", \"name\": \""
                + name + "\", \"size\": " + data.length + ", \"md5\": \"" + String.format("%32s", md5).replace(' ', '0') + "\"" + more + "}");
    }

    /** A recorded voice goes out; the visitor's voice plays (on the earpiece from its menu), and its words come as text on a retry (6/5). */
    @Test
    @Config(shadows = Microphone.class)
    public void recordPlayAndTranscribeVoice() throws Exception {
        VisitorMessageActivity chat = screen.openChat("我发语音吧");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.msg_send_voice_switch).performClick();
        TextView hold = chat.findViewById(R.id.msg_send_label_voice);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100); // held for more than the shortest voice (1 s)
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("松开 结束", hold.getText().toString());
        int[] at = new int[2];
        hold.getLocationOnScreen(at); // released on the button: sent, not cancelled
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        assertEquals("按住 说话", hold.getText().toString());
        assertEquals(1600, uploaded(2).size());
        // the agent's voice sits on the agent's side (right), the visitor's on the left
        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.audio && m.getDirect() == MsgDirectionEnum.Out) != null);
        assertTrue(bubbleLeft(row(chat, m -> m.getMsgType() == MsgTypeEnum.audio && m.getDirect() == MsgDirectionEnum.Out)) > 540);

        visitorSendsFile(2, UUID.randomUUID().toString(), "voice.aac", new byte[2400], "我想退货", ", \"dur\": 1500");
        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.audio && m.getDirect() == MsgDirectionEnum.In
                && m.getAttachStatus() == AttachStatusEnum.transferred) != null);
        View row = row(chat, m -> m.getMsgType() == MsgTypeEnum.audio && m.getDirect() == MsgDirectionEnum.In);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0)); // the device's player
        row.findViewById(R.id.message_item_content).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AudioPlayManager.getInstance().isPlaying());
        // its menu offers the earpiece while the speaker plays, and the tap switches to it
        row.findViewById(R.id.message_item_content).performLongClick();
        View earpiece = start.DeskTestSupport.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "听筒播放");
        (earpiece.hasOnClickListeners() ? earpiece : (View) earpiece.getParent()).performClick();
        assertEquals("已切换为听筒模式", ((TextView) chat.findViewById(R.id.audio_hint_text)).getText().toString());

        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS); // no text came for it (cmd 136) in two minutes: a retry link shows
        waitFor(() -> visitorsVoiceText(chat).getText() instanceof Spanned);
        TextView text = visitorsVoiceText(chat);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        waitFor(() -> "我想退货".equals(visitorsVoiceText(chat).getText().toString()));
        // its words show in its bubble, in the bubble's white
        View visitors = row(chat, m -> m.getMsgType() == MsgTypeEnum.audio && m.getDirect() == MsgDirectionEnum.In);
        assertTrue(bubbleLeft(visitors) < 540);
        View words = visitors.findViewById(R.id.message_item_audio_text);
        assertTrue(words.getWidth() > 0 && words.getHeight() > 0);
        for (View v = words; v != visitors.findViewById(R.id.message_item_audio_container); v = (View) v.getParent()) {
            assertTrue("the words sit in the bubble", v != visitors);
        }
    }

    /** Lays the chat row out at 1080 px wide; gives its voice bubble's left edge in it. */
    private static int bubbleLeft(View row) {
        start.DeskTestSupport.layout(row);
        int left = 0;
        for (View v = row.findViewById(R.id.message_item_audio_container); v != row; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        return left;
    }

    private static TextView visitorsVoiceText(Activity chat) {
        return row(chat, m -> m.getMsgType() == MsgTypeEnum.audio && m.getDirect() == MsgDirectionEnum.In)
                .findViewById(R.id.message_item_audio_text);
    }

    /** The visitor's file is downloaded from its row's screen and opened. */
    @Test
    public void downloadAndOpenAFile() throws Exception {
        VisitorMessageActivity chat = screen.openChat("合同发您了");
        String object = UUID.randomUUID().toString();
        visitorSendsFile(6, object, "合同.pdf", "%PDF-1.4 合同".getBytes(StandardCharsets.UTF_8), "", ", \"ext\": \"pdf\"");
        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.file) != null);
        View bubble = row(chat, m -> m.getMsgType() == MsgTypeEnum.file).findViewById(R.id.chat_item_content2);
        start.DeskTestSupport.layout(bubble.getRootView()); // the bubble holds the file's name and state
        assertTrue(bubble.findViewById(R.id.fileNameTextView).getWidth() > 0);
        assertEquals("15B  未下载", ((TextView) bubble.findViewById(R.id.fileInfoTextView)).getText().toString());
        row(chat, m -> m.getMsgType() == MsgTypeEnum.file).findViewById(R.id.message_item_content).performClick();
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("文件下载", title(download));
        // no download runs yet: neither its progress nor its cancel shows
        assertTrue(!download.findViewById(R.id.file_download_progress_bar).isShown() && !download.findViewById(R.id.file_download_cancel_button).isShown());
        Button action = download.findViewById(R.id.file_download_action_button);
        action.performClick();
        ShadowLooper.idleMainLooper();
        // go on, on a mobile network: while the file downloads (the store holds it back), its progress shows beside the cancel
        // key, whose word 取消 reads whole within the key
        synchronized (im.objectStore.objects.get("nim/" + object)) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            start.DeskTestSupport.layout(download);
            TextView cancel = (TextView) start.DeskTestSupport.withText(download.findViewById(R.id.file_download_progress_layout), "取消");
            View key = download.findViewById(R.id.file_download_cancel_button);
            assertTrue(cancel.isShown() && cancel.getWidth() > 0 && cancel.getLineCount() == 1 && cancel.getLayout().getEllipsisCount(0) == 0);
            assertTrue(key.isShown() && cancel.getLeft() >= key.getLeft() && cancel.getRight() <= key.getRight() && cancel.getTop() >= key.getTop() && cancel.getBottom() <= key.getBottom());
        }
        waitFor(() -> action.getVisibility() == View.VISIBLE && download.getString(R.string.file_download_open).equals(action.getText().toString()));
        TextView done = download.findViewById(R.id.file_download_status_text);
        assertTrue(done.isShown() && done.getText().length() > 0);
        action.performClick();
        Intent open = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    /** A download that fails after its screen was left does not stay running: the screen, opened again, downloads the file. */
    @Test
    public void aDownloadThatFailedWhileAwayCanBeStartedAgain() throws Exception {
        VisitorMessageActivity chat = screen.openChat("合同发您了");
        String object = UUID.randomUUID().toString();
        visitorSendsFile(6, object, "合同.pdf", "%PDF-1.4 合同".getBytes(StandardCharsets.UTF_8), "", ", \"ext\": \"pdf\"");
        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.file) != null);
        row(chat, m -> m.getMsgType() == MsgTypeEnum.file).findViewById(R.id.message_item_content).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // the store has lost the file for now; the download starts and the screen is left before it fails
        ByteArrayOutputStream stored = im.objectStore.objects.remove("nim/" + object);
        ActivityController<FileDownloadActivity> left = Robolectric.buildActivity(FileDownloadActivity.class, open).setup();
        left.get().findViewById(R.id.file_download_action_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog asked = ShadowDialog.getLatestDialog();
        ((AlertDialog) asked).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        left.pause().stop().destroy();
        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.file && m.getAttachStatus() == AttachStatusEnum.fail) != null);
        // the file is back: the screen asks again (mobile network) and downloads it
        im.objectStore.objects.put("nim/" + object, stored);
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class, open).setup().get();
        Button action = download.findViewById(R.id.file_download_action_button);
        action.performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> download.getString(R.string.file_download_open).equals(action.getText().toString()));
    }
}

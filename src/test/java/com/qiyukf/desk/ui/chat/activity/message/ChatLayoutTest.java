package com.qiyukf.desk.ui.chat.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Predicate;

import im.ImStandIn;

/** The chat screen as the user sees it (issue 19): its list, input, media rows, quote and menu words. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatLayoutTest {

    private static ImStandIn im;
    private final ChatScreenTest screen = new ChatScreenTest();

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatScreenTest.startStandIns();
        im = ImStandIn.use();
    }

    /**
     * Draws the screen at 1080 x 1920 into target/NAME to look at, when the run draws
     * (-Drobolectric.graphicsMode=NATIVE; another graphics mode in the suite's one JVM would start a second sandbox).
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(View root, String name) throws Exception {
        layout(root);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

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

    /** B9, B12, B17: the list fills the screen above the input; a visitor's picture and video rows lay out in it. */
    @Test
    public void theListFillsTheScreenAboveTheInputWithPictureAndVideoRows() throws Exception {
        VisitorMessageActivity chat = screen.openChat("看下这张图和视频");
        im.visitorSends(screen.visitor.id, 1, "", "{\"url\": \"http://nos.storage.example/nim/pic\", \"name\": \"pic.png\", \"size\": 10, \"w\": 200, \"h\": 100, \"ext\": \"png\"}");
        im.visitorSends(screen.visitor.id, 3, "", "{\"url\": \"http://nos.storage.example/nim/clip\", \"name\": \"clip.mp4\", \"size\": 4096, \"w\": 320, \"h\": 240, \"dur\": 3000, \"ext\": \"mp4\"}");
        waitFor(() -> row(chat, m -> m.getMsgType() == MsgTypeEnum.video) != null);
        for (MsgTypeEnum type : new MsgTypeEnum[]{MsgTypeEnum.image, MsgTypeEnum.video}) {
            View media = row(chat, m -> m.getMsgType() == type);
            layout(media);
            assertTrue(type + " row", media.findViewById(R.id.file_thumb_thumb_view).getMeasuredHeight() > 0);
        }
        screenshot(chat, "layouts-chat.png");
        // the session's record (its HTTP history) holds the picture and the video as such too
        MessageHistoryActivity.launchForResult(chat, app.session.SessionManager2.getInstance().findSession(screen.visitor.id), 0, 0, 8);
        MessageHistoryActivity record = org.robolectric.Robolectric.buildActivity(MessageHistoryActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        waitFor(() -> row(record, m -> m.getMsgType() == MsgTypeEnum.image) != null && row(record, m -> m.getMsgType() == MsgTypeEnum.video) != null);

        View list = chat.findViewById(R.id.ysf_message_list_view);
        View input = chat.findViewById(R.id.msg_send_input_edit_text);
        assertTrue(list.getHeight() > 1000);
        assertTrue(input.isShown() && input.getHeight() > 0);
        int[] listAt = new int[2];
        int[] inputAt = new int[2];
        list.getLocationOnScreen(listAt);
        input.getLocationOnScreen(inputAt);
        assertTrue(listAt[1] + list.getHeight() <= inputAt[1]);
        for (int id : new int[]{R.id.msg_send_voice_switch, R.id.msg_send_emoji_switch, R.id.msg_send_more_switch}) {
            assertTrue(chat.findViewById(id).isShown() && chat.findViewById(id).getHeight() > 0);
        }
        // the emoji panel's cells show their emoji whole
        chat.findViewById(R.id.msg_send_emoji_switch).performClick();
        layout(chat);
        TextView cell = (TextView) ((android.widget.GridView) chat.findViewById(R.id.msg_send_emoticon_picker_view)).getChildAt(0);
        assertTrue(cell.isShown() && cell.getTextSize() <= cell.getWidth() - cell.getTotalPaddingLeft() - cell.getTotalPaddingRight());
        // typed words bring the send button in place of "more"
        ((EditText) input).setText("好的");
        layout(chat);
        assertTrue(chat.findViewById(R.id.msg_send_send_button).isShown());
        assertFalse(chat.findViewById(R.id.msg_send_more_switch).isShown());
    }

    /** Long-presses the row's content; gives the popup menu's words and clicks the one with this label, if any. */
    private static String menu(Activity chat, View row, int label) {
        row.findViewById(R.id.message_item_content).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String words = start.DeskTestSupport.text(popup.getContentView());
        ArrayList<View> items = new ArrayList<>();
        popup.getContentView().findViewsWithText(items, chat.getString(label), View.FIND_VIEWS_WITH_TEXT);
        View item = items.get(0);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
        return words;
    }

    /** B11, B18: a sent text's menu offers 撤回 (not 举报); a quote shows its text above the input, and closing it hides it. */
    @Test
    public void aSentTextsMenuRecallsAndQuotesAndAClosedQuoteHides() throws Exception {
        VisitorMessageActivity chat = screen.openChat("在吗");
        ((EditText) chat.findViewById(R.id.msg_send_input_edit_text)).setText("在的，请讲");
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> row(chat, m -> "在的，请讲".equals(m.getContent()) && m.getStatus() == MsgStatusEnum.success) != null);

        View mine = row(chat, m -> "在的，请讲".equals(m.getContent()));
        assertEquals("坐席一", start.DeskTestSupport.text(mine.findViewById(R.id.staff_name_tv)));
        String words = menu(chat, mine, R.string.ysf_msg_menu_quote_msg);
        assertTrue(words, words.contains("撤回"));
        assertFalse(words, words.contains("举报"));
        layout(chat);
        View quote = chat.findViewById(R.id.msg_send_quote_text);
        assertTrue(quote.isShown() && quote.getHeight() > 0);
        screenshot(chat, "layouts-chat-quote.png");
        chat.findViewById(R.id.msg_send_quote_close).performClick();
        assertFalse(quote.isShown());
        assertEquals(View.GONE, chat.findViewById(R.id.msg_send_quote_layout).getVisibility());
    }
}

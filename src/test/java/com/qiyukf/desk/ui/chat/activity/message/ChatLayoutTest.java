package com.qiyukf.desk.ui.chat.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Predicate;

import im.ImStandIn;

/** The chat screen as the user sees it: its list, input, media rows, quote and menu words. */
@RunWith(RobolectricTestRunner.class)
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

    /** The list fills the screen above the input; a visitor's picture and video rows lay out in it. */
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
        // a video of a minute and a half shows its length as 01:30
        im.visitorSends(screen.visitor.id, 3, "", "{\"url\": \"http://nos.storage.example/nim/long\", \"name\": \"long.mp4\", \"size\": 4096, \"w\": 320, \"h\": 240, \"dur\": 90000, \"ext\": \"mp4\"}");
        Predicate<IMMessage> longClip = m -> m.getMsgType() == MsgTypeEnum.video && ((com.qiyukf.desk.nimlib.sdk.msg.attachment.VideoAttachment) m.getAttachment()).getDuration() == 90000;
        waitFor(() -> row(chat, longClip) != null);
        assertEquals("01:30", ((TextView) row(chat, longClip).findViewById(R.id.duration)).getText().toString());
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
        // the language list's picked language reads on the list
        PopupWindow[] languages = {null};
        waitFor(() -> { chat.findViewById(R.id.msg_send_tv_category).performClick();
            return (languages[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && languages[0].isShowing(); });
        TextView picked = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) languages[0].getContentView()).getChildAt(0)).getChildAt(0);
        assertTrue(picked.getCurrentTextColor() == 0xFF337EFF && contrast(picked, picked.getCurrentTextColor()) >= 3);
        languages[0].dismiss();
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

    /** A sent text's menu offers 撤回 (not 举报); a quote shows its text above the input, and closing it hides it. */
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
        // while a quote waits, 语音 is off and looks it
        TextView voice = chat.findViewById(R.id.msg_send_voice_switch);
        assertTrue(!voice.isEnabled() && voice.getCurrentTextColor() != ((TextView) chat.findViewById(R.id.msg_send_emoji_switch)).getCurrentTextColor());
        screenshot(chat, "layouts-chat-quote.png");
        // the close key's word 关闭 reads whole beside its mark, and a tap on it closes the quote
        TextView close = (TextView) withText(chat.findViewById(R.id.msg_send_quote_layout), "关闭");
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getLineCount() == 1 && close.getLayout().getEllipsisCount(0) == 0
                && contrast(close, close.getCurrentTextColor()) >= 4.5);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(close);
        ShadowLooper.idleMainLooper();
        assertFalse(quote.isShown());
        assertEquals(View.GONE, chat.findViewById(R.id.msg_send_quote_layout).getVisibility());
    }

    /** The first row's text view that holds the words, laid out. */
    private static TextView shown(ListView list, String words) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            layout(row);
            if (withText(row, words) != null) {
                return (TextView) withText(row, words);
            }
        }
        return null;
    }

    /** WCAG relative luminance of an opaque colour. */
    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.0722, 0.7152, 0.2126};
        for (int i = 0; i < 3; i++) {
            double c = (color >> (8 * i) & 255) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** The contrast of the text's colour fg with what it stands on: the nearest background (its tint, a colour, a picture's middle), else the chat's. */
    public static double contrast(TextView text, int fg) {
        int under = text.getResources().getColor(R.color.ui_section_bg);
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground() == null ? null : v.getBackground().getCurrent();
            if (d != null && d.getColorFilter() instanceof PorterDuffColorFilter) {
                under = ((PorterDuffColorFilter) d.getColorFilter()).getColor();
            } else if (d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) > 0) {
                under = ((ColorDrawable) d).getColor();
            } else if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                under = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            } else {
                continue;
            }
            break;
        }
        float a = Color.alpha(fg) / 255f; // a see-through text colour blends with what is under it
        int seen = Color.rgb(Math.round(Color.red(fg) * a + Color.red(under) * (1 - a)),
                Math.round(Color.green(fg) * a + Color.green(under) * (1 - a)), Math.round(Color.blue(fg) * a + Color.blue(under) * (1 - a)));
        double l1 = luminance(seen), l2 = luminance(under);
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    /**
     * A visitor's text, file row, order card and quote line, a forwarded record's lines, a bot's order cards and a
     * floating product's title read on the received bubbles and the tile under them, and the link in a sent text on its
     * bubble: 4.5 for titles and words, 3 for links and controls, and 2.8 for the holders' grey #999999 (2.85 at best, on white).
     */
    @Test
    public void cardTextsReadOnTheirBubbles() throws Exception {
        VisitorMessageActivity chat = screen.openChat("我的订单呢");
        im.visitorForwards(screen.visitor.id, "转发的记录", "张三: 订单到哪了");
        JsonObject status = new JsonObject();
        status.addProperty("cmd", 203);
        status.addProperty("type", "11");
        status.addProperty("template", "{\"id\": \"order_status\", \"label\": \"订单状态\", \"title\": \"待发货\", \"list\": [{\"valid_operation\": \"查看物流\"}]}");
        im.visitorSends(screen.visitor.id, 100, "", status.toString());
        JsonObject card = new JsonObject();
        card.addProperty("cmd", 124);
        card.addProperty("showStyle", 1); // paged one at a time: 换一换
        card.addProperty("cardLimit", 1);
        card.addProperty("cards", "[{\"type\": \"order\", \"orderId\": \"A9\", \"data\": [{\"title\": \"手机壳\"}, {\"title\": \"贴膜\"}]},"
                + " {\"type\": \"flow\", \"data\": [{\"title\": \"已下单\"}, {\"title\": \"运输中\", \"current\": 1}]}]");
        card.addProperty("floatCards", "[{\"type\": \"product\", \"data\": [{\"title\": \"蓝牙耳机\", \"price\": \"¥199\"}]}]");
        im.visitorSends(screen.visitor.id, 100, "", card.toString());
        im.visitorSends(screen.visitor.id, 6, "", "{\"url\": \"http://nos.storage.example/nim/doc\", \"name\": \"a.pdf\", \"size\": 4096, \"ext\": \"pdf\"}");
        im.visitorSends(screen.visitor.id, 100, "", "{\"cmd\": 121, \"title\": \"降噪耳机\", \"orderId\": \"A1001\"}");
        im.visitorSends(screen.visitor.id, 100, "", "{\"cmd\": 11069, \"msgType\": 1, \"content\": \"就是这单\", \"quoteMessage\": {\"type\": \"text\", \"content\": \"上一单还没到\"}}");
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> shown(list, "转发的记录") != null && shown(list, "订单状态") != null && shown(list, "蓝牙耳机") != null
                && shown(list, "4.0KB") != null && shown(list, "A1001") != null && shown(list, "上一单还没到") != null);
        screenshot(chat, "layouts-chat-cards.png");
        String[][] texts = {{"我的订单呢", "4.5"}, {"4.0KB", "4.5"}, {"A1001", "4.5"}, {"转发的记录", "4.5"}, {"张三: 订单到哪了", "2.8"},
                {"订单状态", "4.5"}, {"待发货", "2.8"}, {"手机壳", "4.5"}, {"订单号", "2.8"}, {"换一换", "3"}, {"运输中", "3"}, {"蓝牙耳机", "4.5"},
                {"上一单还没到", "4.5"}};
        for (String[] text : texts) {
            TextView view = shown(list, text[0]);
            double contrast = contrast(view, view.getCurrentTextColor());
            assertTrue(text[0] + " " + contrast, contrast >= Double.parseDouble(text[1]));
        }
        ((EditText) chat.findViewById(R.id.msg_send_input_edit_text)).setText("物流看这里 https://shop.invalid/t");
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> shown(list, "物流看这里") != null);
        TextView sent = shown(list, "物流看这里");
        assertTrue(contrast(sent, sent.getLinkTextColors().getDefaultColor()) >= 3);
        // the bot's answers that the visitor rated useful (2) and useless (3), as the session's record gives them: the answer's link colour
        // and the rating's reason read on their bubbles, the reason as wide as its words though wider than the answer
        JsonObject corp = http.ApiStandIn.use().corps.get("demo");
        for (int rating = 2; rating <= 3; rating++) {
            JsonObject qa = new JsonObject();
            qa.addProperty("cmd", 60);
            qa.addProperty("answer_list", "[{\"answer\": \"七天可退" + rating + "\"}]");
            qa.addProperty("evaluation", rating);
            qa.addProperty("evaluation_content", "没说运费由谁来出" + rating);
            http.ApiStandIn.rows(corp, "messages").add(com.google.gson.JsonParser.parseString("{\"id\": " + http.ApiStandIn.nextId(corp) + ", \"sessionId\": "
                    + screen.visitor.id + ", \"fromUser\": 0, \"type\": \"custom\", \"time\": " + System.currentTimeMillis()
                    + ", \"content\": " + new com.google.gson.JsonPrimitive(qa.toString()) + "}"));
        }
        MessageHistoryActivity.launchForResult(chat, app.session.SessionManager2.getInstance().findSession(screen.visitor.id), 0, 0, 8);
        ListView record = org.robolectric.Robolectric.buildActivity(MessageHistoryActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get()
                .findViewById(R.id.ysf_message_list_view);
        waitFor(() -> shown(record, "谁来出2") != null && shown(record, "谁来出3") != null);
        for (int rating = 2; rating <= 3; rating++) {
            TextView reason = shown(record, "差评原因：没说运费由谁来出" + rating), answer = shown(record, "七天可退" + rating);
            assertTrue(contrast(reason, reason.getCurrentTextColor()) >= 4.5
                    && reason.getWidth() >= reason.getPaint().measureText(reason.getText().toString()));
            assertTrue(contrast(answer, answer.getLinkTextColors().getDefaultColor()) >= 3);
        }
    }
}

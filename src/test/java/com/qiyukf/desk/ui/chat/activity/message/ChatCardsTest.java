package com.qiyukf.desk.ui.chat.activity.message;

import static com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest.openChat;
import static com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.loginToDesk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest;
import com.qiyukf.desk.ui.chat.activity.info.FileDownloadActivity;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import http.ApiStandIn;
import im.ImStandIn;

/**
 * Cards in a session's messages, opened from the desk's list: the robot's worksheet card of its
 * history (rgWorksheet), an order card (121), a task card (126, A2UI) and template cards (203); the
 * order and task cards open their links, a bot mix reply's rich text its link and pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCardsTest {

    private static ImStandIn im;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatSessionActionsTest.startStandIns();
        im = OnlineSessionsTest.im;
    }

    /** The row of the chat's message list that shows the words, bound as the list binds it. */
    private static View row(ListView list, String words) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(words)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void cardsInMessagesShowAndOpenTheirLinks() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = im.startSession("kefu_2001", 5003);
        JsonObject worksheet = new JsonObject(); // the robot took the customer's worksheet before the staff came
        worksheet.addProperty("id", ApiStandIn.nextId(api()));
        worksheet.addProperty("sessionId", session.id);
        worksheet.addProperty("fromUser", 0);
        worksheet.addProperty("type", "rgWorksheet");
        worksheet.addProperty("content", "");
        worksheet.addProperty("ext", "[{\"label\": \"问题描述\", \"value\": \"耳机没声音\", \"required\": true, \"key\": \"desc\", \"type\": 1},"
                + " {\"label\": \"联系电话\", \"value\": \"13900000003\", \"required\": false, \"key\": \"phone\", \"type\": 1}]");
        worksheet.addProperty("time", System.currentTimeMillis());
        ApiStandIn.rows(api(), "messages").add(worksheet);
        im.visitorSays(session.id, "帮我看看这个订单");
        ListView sessions = desk.findViewById(R.id.listView);
        waitFor(() -> { layout(desk); return rowWith(sessions, "帮我看看这个订单") >= 0; });
        int at = rowWith(sessions, "帮我看看这个订单");
        sessions.performItemClick(sessions.getChildAt(at), at, at);
        VisitorMessageActivity chat = open(desk, VisitorMessageActivity.class);

        im.visitorSends(session.id, 100, "", "{\"cmd\": 121, \"title\": \"蓝牙耳机\", \"orderId\": \"A1001\", \"price\": \"¥199\","
                + " \"url\": \"https://shop.invalid/order/A1001\"}");
        String ui = "{\\\"version\\\": \\\"1\\\", \\\"root\\\": {\\\"type\\\": \\\"card\\\", \\\"children\\\": ["
                + "{\\\"type\\\": \\\"text\\\", \\\"text\\\": \\\"退款任务已创建\\\"},"
                + "{\\\"type\\\": \\\"button\\\", \\\"label\\\": \\\"查看进度\\\", \\\"action\\\": {\\\"type\\\": \\\"link\\\","
                + " \\\"payload\\\": {\\\"url\\\": \\\"https://shop.invalid/task/7\\\"}}}]}}";
        im.visitorSends(session.id, 100, "", "{\"cmd\": 126, \"taskType\": \"agent_card\", \"sessionId\": " + session.id
                + ", \"cardMsg\": {\"specId\": 7, \"uiJson\": \"" + ui + "\"}}");
        im.visitorSends(session.id, 100, "", "{\"cmd\": 203, \"type\": \"11\", \"template\": \"{\\\"id\\\": \\\"active_page\\\","
                + " \\\"content\\\": \\\"双十一活动\\\", \\\"action\\\": {\\\"label\\\": \\\"去看看\\\", \\\"url\\\": \\\"https://shop.invalid/sale\\\"}}\"}");
        JsonObject mix = new JsonObject(); // a bot's mix reply: a rich text with a link and two pictures
        mix.addProperty("cmd", 203);
        mix.addProperty("type", "11");
        mix.addProperty("template", "{\"id\": \"static_union\", \"unions\": [{\"type\": \"richText\", \"detail\": {\"label\": \"退货说明见"
                + "<a href='https://shop.invalid/help'>帮助中心</a><img src='https://shop.invalid/a.png'><img src='https://shop.invalid/b.png'>\"}}]}");
        im.visitorSends(session.id, 100, "", mix.toString());
        im.visitorSays(session.id, "物流在这里看 https://shop.invalid/track/9");
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> row(list, "耳机没声音") != null && row(list, "订单编号：A1001") != null
                && row(list, "退款任务已创建") != null && row(list, "去看看\nhttps://shop.invalid/sale") != null
                && row(list, "物流在这里看") != null && row(list, "退货说明见") != null);

        // the order card and its title have room; the worksheet card's fields stand one under the other
        View order = row(list, "订单编号：A1001");
        layout(order);
        assertTrue(order.findViewById(R.id.order_card_root_view).getWidth() > 540);
        assertTrue(order.findViewById(R.id.order_card_title_view).getWidth() > 0);
        View sheet = row(list, "耳机没声音");
        layout(sheet);
        View desc = withText(sheet, "耳机没声音");
        View phone = withText(sheet, "13900000003");
        assertTrue(desc.getWidth() > 0 && phone.getWidth() > 0 && ((View) phone.getParent()).getTop() > ((View) desc.getParent()).getTop());
        order.findViewById(R.id.message_item_content).performClick();
        assertEquals("https://shop.invalid/order/A1001", next(chat, BrowserActivity.class).getStringExtra("url"));
        ArrayList<View> buttons = new ArrayList<>();
        row(list, "退款任务已创建").findViewsWithText(buttons, "查看进度", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals("https://shop.invalid/task/7", next(chat, BrowserActivity.class).getStringExtra("url"));
        // a link in a text, and a template card's URL, open the same way
        for (String[] words : new String[][]{{"物流在这里看", "https://shop.invalid/track/9"}, {"双十一活动", "https://shop.invalid/sale"}}) {
            buttons.clear();
            row(list, words[0]).findViewsWithText(buttons, words[0], View.FIND_VIEWS_WITH_TEXT);
            Spanned link = (Spanned) ((TextView) buttons.get(0)).getText();
            link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(buttons.get(0));
            assertEquals(words[1], next(chat, BrowserActivity.class).getStringExtra("url"));
        }
        // the mix reply's link opens the same way, its second picture the picture viewer on it
        TextView mixed = (TextView) withText(row(list, "退货说明见"), "退货说明见");
        Spanned rich = (Spanned) mixed.getText();
        int link = rich.toString().indexOf("帮助中心");
        int picture = rich.toString().lastIndexOf('\uFFFC');
        rich.getSpans(link, link + 4, ClickableSpan.class)[0].onClick(mixed);
        assertEquals("https://shop.invalid/help", next(chat, BrowserActivity.class).getStringExtra("url"));
        rich.getSpans(picture, picture + 1, ClickableSpan.class)[0].onClick(mixed);
        Intent viewer = next(chat, UrlImagePreviewActivity.class);
        assertEquals(Arrays.asList("https://shop.invalid/a.png", "https://shop.invalid/b.png"), viewer.getStringArrayListExtra("url_list"));
        assertEquals(1, viewer.getIntExtra("position", 0));
    }

    /** A bot's cards: a mix reply's questions, an order status's actions, a leave form's fields, an order list's goods and a robot answer's questions stand one under the other, each row whole (not squeezed to the card's heading); a paged order card has its number and time above its goods; a flow card, a paged product list with its 换一换 and a floating product row show (their rows threw). */
    @Test
    public void botCardsLayTheirRowsOut() throws Exception {
        ImStandIn.Session[] started = new ImStandIn.Session[1];
        VisitorMessageActivity chat = openChat(started, 5002, "机器人的卡片");
        ImStandIn.Session session = started[0];
        String[] templates = {"{\"id\": \"mix_reply\", \"label\": \"猜你想问\", \"list\": [{\"label\": \"怎么退货才能全额退款\"}, {\"label\": \"多久到货\"}]}",
                "{\"id\": \"order_status\", \"label\": \"订单状态\", \"title\": \"已发货，预计明天送达\", \"list\": [{\"valid_operation\": \"查看物流\"}, {\"valid_operation\": \"申请退款\"}]}",
                "{\"id\": \"order_list\", \"label\": \"我的订单\", \"list\": [{\"s_name\": \"官方旗舰店\", \"goods\": [{\"p_name\": \"耳机套\"}, {\"p_name\": \"收纳盒\"}]}]}"};
        for (String template : templates) {
            JsonObject card = new JsonObject();
            card.addProperty("cmd", 203);
            card.addProperty("type", "11");
            card.addProperty("template", template);
            im.visitorSends(session.id, 100, "", card.toString());
        }
        JsonObject card = new JsonObject();
        card.addProperty("cmd", 124);
        card.addProperty("showStyle", 1); // products paged one at a time
        card.addProperty("cardLimit", 1);
        card.addProperty("cards", "[{\"type\": \"flow\", \"data\": [{\"title\": \"已下单\"}, {\"title\": \"运输中\", \"current\": 1}]},"
                + " {\"type\": \"product\", \"data\": [{\"title\": \"蓝牙音箱\"}, {\"title\": \"充电线\"}]}]");
        card.addProperty("floatCards", "[{\"type\": \"product\", \"data\": [{\"title\": \"蓝牙耳机\", \"price\": \"¥199\"}]}]");
        im.visitorSends(session.id, 100, "", card.toString());
        JsonObject qa = new JsonObject(); // the robot's answer with its questions to pick from (cmd 60)
        qa.addProperty("cmd", 60);
        qa.addProperty("answer_label", "您是想问");
        qa.addProperty("answer_list", "[{\"question\": \"退货流程\"}, {\"question\": \"退款多久能回到原卡，节假日也算吗\"}]");
        qa.addProperty("operator_hint_desc", "以上都不是？请转人工");
        im.visitorSends(session.id, 100, "", qa.toString());
        JsonObject form = new JsonObject(); // the visitor's leave form (cmd 83) with a picture as its proof
        form.addProperty("cmd", 83);
        form.addProperty("leaveMessage", "耳机坏了想换个新的");
        form.addProperty("formFieldInfos", "[{\"question\": \"凭证\", \"type\": 7, \"value\": \"[{\\\"name\\\": \\\"耳机损坏处的正面侧面与发票照片.png\\\","
                + " \\\"url\\\": \\\"https://shop.invalid/f.png\\\"}]\"}]");
        im.visitorSends(session.id, 100, "", form.toString());
        JsonObject orders = new JsonObject(); // an order's goods paged one at a time
        orders.addProperty("cmd", 124);
        orders.addProperty("showStyle", 1);
        orders.addProperty("cardLimit", 1);
        orders.addProperty("cards", "[{\"type\": \"order\", \"orderId\": \"A2002\", \"orderTime\": \"2026-12-01 10:00\","
                + " \"data\": [{\"title\": \"降噪耳机\"}, {\"title\": \"耳机线\"}]}]");
        im.visitorSends(session.id, 100, "", orders.toString());
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> row(list, "多久到货") != null && row(list, "申请退款") != null && row(list, "运输中") != null && row(list, "蓝牙耳机") != null
                && row(list, "我的订单") != null && row(list, "请转人工") != null && row(list, "发票照片.png") != null && row(list, "A2002") != null);
        for (String[] lines : new String[][]{{"猜你想问", "怎么退货才能全额退款", "多久到货"}, {"订单状态", "已发货，预计明天送达", "查看物流", "申请退款"},
                {"您是想问", "退货流程", "退款多久能回到原卡", "以上都不是？请转人工"}, {"填写留言", "留言(必填)：耳机坏了想换个新的", "凭证", "发票照片.png", "查看"},
                {"订单号：A2002", "2026-12-01 10:00", "降噪耳机", "换一换"}}) {
            View row = row(list, lines[1]);
            layout(row);
            for (int i = 1; i < lines.length; i++) {
                assertTrue(lines[i], top(whole(row, lines[i]), row) > top(whole(row, lines[i - 1]), row));
            }
        }
        View order = row(list, "A2002"); // a goods row stands in its picture's height with its padding: its empty texts leave no gaps
        layout(order);
        View goodsRow = ((ViewGroup) order.findViewById(R.id.ll_order_list)).getChildAt(0);
        assertTrue(goodsRow.getHeight() < goodsRow.findViewById(R.id.iv_order_goods_img).getHeight() + 2 * withText(order, "降噪耳机").getHeight());
        View goods = row(list, "我的订单"); // its list makes its rows once laid out
        layout(goods);
        assertTrue(withText(goods, "耳机套").getWidth() > 0 && withText(goods, "收纳盒").getWidth() > 0);
        View products = row(list, "蓝牙音箱");
        assertTrue(withText(products, "充电线") == null);
        ArrayList<View> change = new ArrayList<>();
        products.findViewsWithText(change, "换一换", View.FIND_VIEWS_WITH_TEXT);
        change.removeIf(v -> v.getVisibility() != View.VISIBLE); // the flow card's own stays hidden
        change.get(0).performClick();
        assertTrue(withText(products, "充电线") != null);
    }

    /** An inquiry form's row, reused by the list for a form with no fields, shows none of the earlier form's fields. */
    @Test
    public void aReusedFormRowShowsOnlyItsOwnFields() throws Exception {
        ImStandIn.Session[] started = new ImStandIn.Session[1];
        VisitorMessageActivity chat = openChat(started, 5004, "表单填好了");
        im.visitorSends(started[0].id, 100, "", "{\"cmd\": 11110, \"title\": \"预约信息\","
                + " \"formFieldInfos\": \"[{\\\"question\\\": \\\"姓名\\\", \\\"value\\\": \\\"王小明\\\", \\\"type\\\": 1}]\"}");
        im.visitorSends(started[0].id, 100, "", "{\"cmd\": 11110, \"title\": \"补充信息\"}");
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> row(list, "姓名：王小明") != null && row(list, "补充信息") != null);
        int empty = 0;
        while (!text(list.getAdapter().getView(empty, null, list)).contains("补充信息")) {
            empty++;
        }
        View reused = list.getAdapter().getView(empty, row(list, "姓名：王小明"), list);
        assertTrue(text(reused).contains("补充信息") && !text(reused).contains("王小明"));
    }

    /** A tap on a quoted video plays that video. */
    @Test
    public void aQuotedVideoPlaysWhenTapped() throws Exception {
        ImStandIn.Session[] started = new ImStandIn.Session[1];
        VisitorMessageActivity chat = openChat(started, 5001, "看这个视频");
        im.visitorSends(started[0].id, 100, "", "{\"cmd\": 11069, \"msgType\": 1, \"content\": \"就是这里坏了\", \"quoteMessage\": {\"type\": \"video\","
                + " \"content\": \"{\\\"name\\\": \\\"坏处.mp4\\\", \\\"url\\\": \\\"https://shop.invalid/v.mp4\\\"}\"}}");
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> row(list, "坏处.mp4") != null);
        withText(row(list, "坏处.mp4"), "坏处.mp4").performClick();
        assertEquals("https://shop.invalid/v.mp4", next(chat, WatchVideoActivity.class).getStringExtra("url"));
    }

    /** A tap on a quoted file downloads the file served at its url and opens it, ready to open. */
    @Test
    public void aQuotedFileOpensWhenTapped() throws Exception {
        ImStandIn.Session[] started = new ImStandIn.Session[1];
        VisitorMessageActivity chat = openChat(started, 5001, "看这个文件");
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        served.write("%PDF-1.4 发票".getBytes(StandardCharsets.UTF_8));
        String object = "nim/quoted-" + UUID.randomUUID();
        im.objectStore.objects.put(object, served);
        im.visitorSends(started[0].id, 100, "", "{\"cmd\": 11069, \"msgType\": 1, \"content\": \"发票在这\", \"quoteMessage\": {\"type\": \"file\","
                + " \"content\": \"{\\\"name\\\": \\\"发票.pdf\\\", \\\"url\\\": \\\"http://nos.storage.example/" + object + "\\\"}\"}}");
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> row(list, "发票.pdf") != null);
        withText(row(list, "发票.pdf"), "发票.pdf").performClick();
        FileDownloadActivity download = open(chat, FileDownloadActivity.class);
        assertEquals(download.getString(R.string.file_download_open), ((TextView) download.findViewById(R.id.file_download_action_button)).getText().toString());
        IMMessage file = (IMMessage) download.getIntent().getSerializableExtra("extra_message");
        assertArrayEquals(served.toByteArray(), Files.readAllBytes(Paths.get(((FileAttachment) file.getAttachment()).getPath())));
    }

    /** The text view with the words, laid out whole within its bubble: as wide as its words and a line high at least. */
    private static View whole(View row, String words) {
        TextView view = (TextView) withText(row, words);
        View bubble = row.findViewById(R.id.message_item_content);
        assertTrue(words, view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight() >= view.getPaint().measureText(view.getText().toString())
                && view.getHeight() >= view.getLineHeight() && top(view, row) + view.getHeight() <= top(bubble, row) + bubble.getHeight());
        return view;
    }

    /** How far down the row the view stands. */
    private static int top(View view, View row) {
        return view == row ? 0 : view.getTop() + top((View) view.getParent(), row);
    }

    private static JsonObject api() {
        return OnlineSessionsTest.api.corps.get("demo");
    }
}

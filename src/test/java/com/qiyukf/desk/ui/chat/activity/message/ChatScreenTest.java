package com.qiyukf.desk.ui.chat.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.biz.handler.ResponseFactory;
import com.qiyukf.desk.nimlib.biz.handler.talk.TalkNotifyHandler;
import com.qiyukf.desk.nimlib.biz.response.ysf.YsfTalkNotify;
import com.qiyukf.desk.protocol.notification.TransferNotification;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;
import com.qiyukf.desk.ui.chat.activity.recommend.MessageRecommendActivity;
import com.qiyukf.desk.widget.imageview.MultiTouchZoomableImageView;
import com.qiyukf.desk.widget.listview.AutoRefreshListView;
import com.qiyukf.desk.ui.main.BrowserActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.chat.MessageRecommendHelper;
import app.chat.MessageTextUtil;
import app.session.SessionManager2;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The chat screen's jobs, from the program's start: the agreement, a
 * login, a visitor's new session (cmd 3), and the chat opened by a tap on its row in the desk's list;
 * the screens it opens are started with the intents it builds and their results handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private static ImStandIn im;
    ImStandIn.Session visitor;

    @BeforeClass
    public static void startStandIns() throws Exception {
        im = ImStandIn.use();
        ApiStandIn.use();
    }

    /** Logs in as agent; a visitor opens a session and writes first; the agent opens it by a tap on its row in the desk's list. */
    VisitorMessageActivity openChat(String firstWords) throws Exception {
        ImStandIn.Session[] started = {null};
        VisitorMessageActivity chat = ChatSessionActionsTest.openChat(started, 5001, firstWords);
        visitor = started[0];
        ShadowLooper.idleMainLooper();
        return chat;
    }

    private static boolean shows(Activity chat, String text) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.ysf_message_list_view)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof IMMessage && text.equals(((IMMessage) item).getContent())) {
                return true;
            }
        }
        return false;
    }

    static View firstRow(RecyclerView list) {
        layout(list);
        return list.getChildAt(0);
    }

    /** The session's messages show, a live one comes in, a typed text is previewed and goes out. */
    @Test
    public void readTheSessionAndAnswer() throws Exception {
        VisitorMessageActivity chat = openChat("你好，我的订单还没到");
        waitFor(() -> shows(chat, "你好，我的订单还没到"));
        // it opens with the session's start (cmd 3): the visitor came in, served by the agent, above the first words
        View[] start = new View[3];
        waitFor(() -> { layout(chat); return (start[0] = withText(chat.getWindow().getDecorView(), "用户进入")) != null; });
        start[1] = withText(chat.getWindow().getDecorView(), "由 小一 接待");
        start[2] = withText(chat.getWindow().getDecorView(), "你好，我的订单还没到");
        int[][] at = new int[3][2];
        for (int i = 0; i < 3; i++) {
            start[i].getLocationOnScreen(at[i]);
            assertTrue(start[i].isShown() && start[i].getWidth() > 0);
        }
        assertTrue(at[0][1] < at[2][1] && at[1][1] < at[2][1]);
        im.visitorSays(visitor.id, "订单号是 1234");
        waitFor(() -> shows(chat, "订单号是 1234"));

        // cmd 57 turns the typing preview on: what the agent types goes out as cmd 58 at its rate
        im.notifyStaff("kefu_2001", visitor.visitor, JsonParser.parseString(
                "{\"cmd\": 57, \"config\": {\"sendingRate\": \"0.5\", \"switch\": 1}}").getAsJsonObject());
        ((EditText) chat.findViewById(R.id.msg_send_input_edit_text)).setText("马上为您查询");
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return im.commands.stream().anyMatch(c -> c.get("cmd").getAsInt() == 58 && c.toString().contains("马上为您查询"));
        });
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> visitor.messages.stream().anyMatch(m -> "马上为您查询".equals(m.get(9))));
        waitFor(() -> shows(chat, "马上为您查询"));

        // past a page (20), the chat opened again shows the newest page of its history
        for (int k = 0; k < 20; k++) {
            im.visitorSays(visitor.id, "第" + k + "句");
        }
        waitFor(() -> shows(chat, "第19句"));
        VisitorMessageActivity.start(chat, SessionManager2.getInstance().findSession(visitor.id), true);
        VisitorMessageActivity again = open(chat, VisitorMessageActivity.class);
        waitFor(() -> shows(again, "第19句"));
        // pulling down puts the older page above, in time order and each message once
        ListView list = again.findViewById(R.id.ysf_message_list_view);
        ((AutoRefreshListView) list).getRefreshListener().onRefreshFromStart();
        waitFor(() -> shows(again, "你好，我的订单还没到"));
        ArrayList<String> seen = new ArrayList<>();
        long time = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof IMMessage) {
                IMMessage row = (IMMessage) list.getAdapter().getItem(i);
                assertTrue(row.getTime() >= time && !seen.contains(row.getUuid()));
                time = row.getTime();
                seen.add(row.getUuid());
            }
        }
    }

    /**
     * A new session's chat opened from the list as soon as its row shows, while its IM messages still wait for
     * the session to be known (the desk retries them a second on), opens with one opening line, first; its row keeps
     * the visitor's words once the desk has taken those messages and the chat is closed.
     */
    @Test
    public void aNewSessionOpenedAtOnceShowsItsOpeningFirst() throws Exception {
        DeskActivity desk = OnlineSessionsTest.loginToDesk();
        visitor = im.startSession("kefu_2001", 5002);
        im.visitorSays(visitor.id, "刚下的单能改地址吗");
        ListView list = desk.findViewById(R.id.listView);
        still(() -> { layout(desk); return rowWith(list, "李四") >= 0; });
        list.performItemClick(list.getChildAt(rowWith(list, "李四")), rowWith(list, "李四"), 0);
        VisitorMessageActivity chat = open(desk, VisitorMessageActivity.class);
        still(() -> shows(chat, "刚下的单能改地址吗"));
        waitFor(() -> noneWaiting(visitor.id));
        ShadowLooper.idleMainLooper();
        ListAdapter rows = ((ListView) chat.findViewById(R.id.ysf_message_list_view)).getAdapter();
        ArrayList<IMMessage> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof IMMessage) {
                shown.add((IMMessage) rows.getItem(i));
            }
        }
        assertEquals(1, shown.stream().filter(m -> m.getAttachment() instanceof TransferNotification).count());
        assertTrue(shown.get(0).getAttachment() instanceof TransferNotification && "刚下的单能改地址吗".equals(shown.get(1).getContent()));
        chat.finish();
        ShadowLooper.idleMainLooper();
        layout(desk);
        assertTrue(text(list.getChildAt(rowWith(list, "李四"))).contains("刚下的单能改地址吗"));
    }

    /** Waits for the condition as waitFor does, with the clock standing: what the desk put off for later waits too. */
    private static void still(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Whether no IM message of the session waits for it to be known (the talk handler's pending list). */
    private static boolean noneWaiting(long sessionId) {
        try {
            Field handlers = ResponseFactory.class.getDeclaredField("mHandlers");
            handlers.setAccessible(true);
            Object talk = ((Map<?, ?>) handlers.get(ResponseFactory.getInstance(false))).get(YsfTalkNotify.class);
            Field pending = TalkNotifyHandler.class.getDeclaredField("pendList");
            pending.setAccessible(true);
            return ((LongSparseArray<?>) pending.get(talk)).get(sessionId) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A rich quick reply found by its words in the common phrases goes out from the chat as HTML content; the agent's row shows its words, not its tags, and its link opens as a chat text's does. */
    @Test
    public void sendAQuickReply() throws Exception {
        JsonObject corp = ApiStandIn.use().corps.get("demo");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", ApiStandIn.nextId(corp));
        reply.addProperty("categoryId", 401);
        reply.addProperty("keyword", "退款");
        reply.addProperty("type", 2);
        reply.addProperty("isContentRich", 1);
        reply.addProperty("content", "<p>查看<a href=\"https://shop.invalid/refund\">退款进度</a></p>");
        ApiStandIn.rows(corp, "quickReplies").add(reply);
        VisitorMessageActivity chat = openChat("退款到哪了");
        chat.findViewById(R.id.msg_send_quick_reply_local).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        CommonPhrasesActivity phrases = Robolectric.buildActivity(CommonPhrasesActivity.class, pick).setup().get();
        assertEquals("常用语", title(phrases));
        // each category row draws its own arrow (iv_phrase_title_icon), the list none over it
        Object indicator = org.robolectric.util.ReflectionHelpers.getField(phrases.findViewById(R.id.common_phrases_list), "mGroupIndicator");
        assertEquals(null, indicator);
        RecyclerView found = phrases.findViewById(R.id.common_phrases_search_list);
        EditText search = phrases.findViewById(R.id.common_phrases_search_bar);
        layout(phrases);
        // the search box spans the screen above the phrases, and says what it is for
        int[] searchAt = new int[2];
        int[] listAt = new int[2];
        search.getLocationOnScreen(searchAt);
        phrases.findViewById(R.id.common_phrases_list).getLocationOnScreen(listAt);
        assertTrue(search.getWidth() > 540 && search.getHint().length() > 0);
        assertTrue(searchAt[1] + search.getHeight() <= listAt[1]);
        waitFor(() -> {
            search.setText("退款进度");
            ShadowLooper.idleMainLooper();
            return found.getAdapter().getItemCount() > 0;
        });
        layout(phrases);
        assertTrue(found.getHeight() > 1000);
        // the matched words read in the theme's colour
        Spanned words = (Spanned) ((TextView) firstRow(found).findViewById(R.id.phrase_text)).getText();
        ForegroundColorSpan[] match = words.getSpans(0, words.length(), ForegroundColorSpan.class);
        assertEquals("退款 查看退款进度", words.toString());
        assertEquals("退款进度", words.subSequence(words.getSpanStart(match[0]), words.getSpanEnd(match[0])).toString());
        assertEquals(chat.getColor(R.color.ysf_blue_337EFF), match[0].getForegroundColor());
        // the send key's word 发送 shows whole, off the screen's edge, and a tap on it sends the phrase
        TextView send = (TextView) withText(firstRow(found), "发送");
        View key = firstRow(found).findViewById(R.id.phrase_send);
        int[] keyAt = new int[2];
        key.getLocationOnScreen(keyAt);
        assertTrue(send.isShown() && send.getWidth() > 0 && send.getLineCount() == 1 && send.getLayout().getEllipsisCount(0) == 0);
        assertTrue(keyAt[0] + key.getWidth() < found.getWidth());
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(send);
        ShadowLooper.idleMainLooper();

        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(phrases).getResultIntent());
        waitFor(() -> visitor.messages.stream().anyMatch(m -> m.containsKey(10) && JsonParser.parseString(m.get(10)).toString().contains("退款进度</a>")));
        TextView[] row = new TextView[1];
        waitFor(() -> { layout(chat); return (row[0] = (TextView) withText(chat.getWindow().getDecorView(), "查看退款进度")) != null; });
        Spanned shown = (Spanned) row[0].getText();
        ClickableSpan link = shown.getSpans(0, shown.length(), ClickableSpan.class)[0];
        assertEquals("查看退款进度", shown.toString());
        assertEquals("退款进度", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString());
        link.onClick(row[0]);
        assertEquals("https://shop.invalid/refund", next(chat, BrowserActivity.class).getStringExtra("url"));
    }

    /** A quick reply found while typing (等) is confirmed in a dialog whose words line up with its title, and 发送 sends it. */
    @Test
    public void sendAQuickReplyFoundWhileTyping() throws Exception {
        VisitorMessageActivity chat = openChat("在吗");
        ((EditText) chat.findViewById(R.id.msg_send_input_edit_text)).setText("等");
        ListView found = chat.findViewById(R.id.msg_send_list_view);
        waitFor(() -> { ShadowLooper.idleMainLooper(); layout(chat); return rowWith(found, "感谢您的耐心等待") >= 0; });
        found.performItemClick(found.getChildAt(rowWith(found, "感谢您的耐心等待")), rowWith(found, "感谢您的耐心等待"), 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView words = confirm.findViewById(R.id.msg_send_tv_content);
        waitFor(() -> { ShadowLooper.idleMainLooper(); return "感谢您的耐心等待".equals(words.getText().toString()); });
        int[] wordsAt = new int[2];
        int[] titleAt = new int[2];
        words.getLocationOnScreen(wordsAt);
        confirm.findViewById(androidx.appcompat.R.id.alertTitle).getLocationOnScreen(titleAt);
        assertTrue(words.getWidth() > 0 && wordsAt[0] >= titleAt[0]);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> visitor.messages.stream().anyMatch(m -> "感谢您的耐心等待".equals(m.get(9))));
    }

    /** A knowledge-base answer found by a search goes out from its detail page. */
    @Test
    public void sendAKnowledgeBaseAnswer() throws Exception {
        VisitorMessageActivity chat = openChat("怎么退货？");
        chat.findViewById(R.id.msg_send_quick_reply_server).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        KnowledgeBaseActivity base = Robolectric.buildActivity(KnowledgeBaseActivity.class, pick).setup().get();
        assertEquals("知识库", title(base));
        // it opens on 问答库, which looks picked as a tap leaves it: white words on the left tab; 文档中心 black on none
        TextView qa = base.findViewById(R.id.knowledge_base_question_bank);
        assertEquals(R.drawable.bg_corner_tab_left, shadowOf(qa.getBackground()).getCreatedFromResId());
        assertEquals(android.graphics.Color.WHITE, qa.getCurrentTextColor());
        assertEquals(base.getColor(R.color.text_black), ((TextView) base.findViewById(R.id.knowledge_base_document_central)).getCurrentTextColor());
        // the search asks the robot the screen has loaded (the demo's one robot: its picker hides once it is in)
        waitFor(() -> base.findViewById(R.id.knowledge_base_robot_select).getVisibility() == View.GONE);
        EditText search = base.findViewById(R.id.knowledge_base_search_bar);
        search.setText("退货");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = base.findViewById(R.id.knowledge_base_list_view);
        waitFor(() -> found.getAdapter().getItemCount() > 0);
        firstRow(found).performClick();

        Intent open = shadowOf(base).getNextStartedActivity();
        KnowledgeBaseDetailActivity detail = Robolectric.buildActivity(KnowledgeBaseDetailActivity.class, open).setup().get();
        RecyclerView parts = detail.findViewById(R.id.knowledge_detail_list_view);
        waitFor(() -> parts.getAdapter().getItemCount() > 0);
        firstRow(parts);
        assertTrue(start.DeskTestSupport.text(parts).contains("渠道来源=App")); // the robot's terminal names (source/list)
        // the tags (永久有效 on the title, 机器人 on the first answer) put white 11sp words on their placeholder: 4.5 at least
        for (TextView words : new TextView[] {parts.getChildAt(0).findViewById(R.id.header_title), parts.getChildAt(1).findViewById(R.id.item_title)}) {
            android.text.style.ImageSpan tag = ((Spanned) words.getText()).getSpans(0, words.length(), android.text.style.ImageSpan.class)[0];
            int under = ((android.graphics.drawable.BitmapDrawable) tag.getDrawable()).getBitmap().getPixel(1, 1);
            assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(android.graphics.Color.WHITE, under) >= 4.5);
        }
        View send = null;
        for (int i = 0; send == null && i < parts.getChildCount(); i++) {
            send = parts.getChildAt(i).findViewById(R.id.item_send);
        }
        send.performClick();
        shadowOf(base).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(base).getResultIntent());
        waitFor(() -> visitor.messages.stream().anyMatch(m -> m.toString().contains("在订单详情页点击申请退货即可")));
    }

    /** An unsent recommended reply for this customer is sent from the recommend page (the chat's recommend action). */
    @Test
    public void sendARecommendedReply() throws Exception {
        VisitorMessageActivity chat = openChat("可以退货吗？");
        MessageRecommendHelper.INSTANCE.openRecommendPage(chat, visitor.id, 5001);
        Intent page = shadowOf(chat).getNextStartedActivity();
        MessageRecommendActivity recommend = Robolectric.buildActivity(MessageRecommendActivity.class, page).setup().get();
        waitFor(() -> recommend.findViewById(R.id.tv_send_msg) != null);
        assertEquals((int) (0.8 * (1920 - 144)), recommend.getWindow().getAttributes().height); // 80% of the screen less the 48dp top
        layout(recommend);
        for (int id : new int[]{R.id.tv_send_msg, R.id.tv_ignore}) { // 发送 and 忽略 show with their words
            android.widget.TextView button = recommend.findViewById(id);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0 && button.getText().length() > 0);
        }
        recommend.findViewById(R.id.tv_send_msg).performClick();
        waitFor(() -> shadowOf(recommend).getResultIntent() != null);

        shadowOf(chat).receiveResult(page, Activity.RESULT_OK, shadowOf(recommend).getResultIntent());
        waitFor(() -> visitor.messages.stream().anyMatch(m -> m.toString().contains("可以为您办理七天无理由退货")));

        // opened again, once loaded: the close key spans its word 返回, and a tap on the word closes the page
        MessageRecommendActivity again = Robolectric.buildActivity(MessageRecommendActivity.class, page).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        layout(again);
        View back = withText(again.getWindow().getDecorView(), "返回");
        OnlineSessionsTest.shows(back, "返回");
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(back);
        waitFor(again::isFinishing);
    }

    private static boolean translated(Activity chat, String text, String translation) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.ysf_message_list_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof IMMessage && text.equals(((IMMessage) item).getContent())
                    && translation.equals(MessageTextUtil.getTranslatedText((IMMessage) item))) {
                return true;
            }
        }
        return false;
    }

    /** The chat's row of the message with this text, bound as the list binds it. */
    private static View row(Activity chat, String text) {
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IMMessage && text.equals(((IMMessage) item).getContent())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** Whether the view and all its parents up to this one are visible. */
    static boolean shownIn(View v, View top) {
        for (; v != top; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE || !(v.getParent() instanceof View)) {
                return false;
            }
        }
        return top.getVisibility() == View.VISIBLE;
    }

    /** The visitor's message's long-press menu: clicks the item with this label. */
    private static void longPressMenu(VisitorMessageActivity chat, String text, int label) {
        View row = row(chat, text);
        row.findViewById(R.id.message_item_content).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        menu.getContentView().findViewsWithText(items, chat.getString(label), View.FIND_VIEWS_WITH_TEXT);
        ((View) items.get(0).getParent() instanceof LinearLayout && !items.get(0).hasOnClickListeners()
                ? (View) items.get(0).getParent() : items.get(0)).performClick();
    }

    /** A received text is copied, translated, then quoted in the reply that goes out. */
    @Test
    public void copyTranslateAndQuoteAMessage() throws Exception {
        VisitorMessageActivity chat = openChat("订单号 5566");
        waitFor(() -> shows(chat, "订单号 5566"));
        longPressMenu(chat, "订单号 5566", R.string.ysf_msg_menu_copy_msg);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单号 5566", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPressMenu(chat, "订单号 5566", R.string.ysf_msg_menu_translate);
        waitFor(() -> translated(chat, "订单号 5566", "(zh) 订单号 5566"));
        // the row shows the translation once, in the bubble under the text (white on the visitor's bubble)
        View row = row(chat, "订单号 5566");
        layout(row);
        ArrayList<View> shown = new ArrayList<>();
        row.findViewsWithText(shown, "(zh) 订单号 5566", View.FIND_VIEWS_WITH_TEXT);
        shown.removeIf(v -> v.getWidth() == 0 || !shownIn(v, row));
        assertEquals(1, shown.size());
        assertTrue(shownIn(shown.get(0), row.findViewById(R.id.text_message_bubble_layout)));

        longPressMenu(chat, "订单号 5566", R.string.ysf_msg_menu_quote_msg);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_send_quote_layout).getVisibility());
        ((EditText) chat.findViewById(R.id.msg_send_input_edit_text)).setText("已收到");
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> visitor.messages.stream().anyMatch(m -> m.toString().contains("已收到") && m.toString().contains("订单号 5566")));
    }

    /** The agent's text is translated before it goes (by the AIGC translator: a task, polled), and sent. */
    @Test
    public void translateMyTextBeforeSending() throws Exception {
        VisitorMessageActivity chat = openChat("Hello, anyone there?");
        EditText input = chat.findViewById(R.id.msg_send_input_edit_text);
        input.setText("请稍等，我查一下订单");
        waitFor(() -> chat.findViewById(R.id.msg_send_translate_layout).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.msg_send_translate_button).performClick();
        waitFor(() -> "(en) 请稍等，我查一下订单".equals(input.getText().toString()));
        assertTrue(ApiStandIn.use().corps.get("demo").getAsJsonArray("aigcTasks").toString().contains("请稍等，我查一下订单"));
        // 语言: the language already chosen changes nothing; another one translates the agent's own words
        language(chat, "英语");
        assertEquals("(en) 请稍等，我查一下订单", input.getText().toString());
        language(chat, "日语");
        waitFor(() -> "(ja) 请稍等，我查一下订单".equals(input.getText().toString()));
        layout(chat);
        TextView label = chat.findViewById(R.id.msg_send_translate_label);
        assertTrue(label.isShown() && label.getWidth() > 0 && chat.getString(R.string.send_translate_undo).contentEquals(label.getText()));
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> visitor.messages.stream().anyMatch(m -> "(ja) 请稍等，我查一下订单".equals(m.get(9))));
    }

    /** Picks the translation's language from the chat's 语言 list. */
    private static void language(Activity chat, String name) {
        chat.findViewById(R.id.msg_send_tv_category).performClick();
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        list.getContentView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A chat record the visitor forwards opens, as its row in the chat opens it, with the messages it carries. */
    @Test
    public void openAMergedChatRecord() throws Exception {
        VisitorMessageActivity chat = openChat("请看聊天记录");
        im.visitorForwards(visitor.id, "聊天记录", "张三: 请看聊天记录", "张三: 还有这句");
        // its row in the chat shows each preview line, one under the other
        View[] lines = new View[2];
        waitFor(() -> { layout(chat); return (lines[1] = withText(chat.getWindow().getDecorView(), "张三: 还有这句")) != null; });
        lines[0] = withText(chat.getWindow().getDecorView(), "张三: 请看");
        assertTrue(lines[1].getWidth() > 0 && lines[1].getTop() > lines[0].getTop());
        assertTrue(lines[0].getWidth() >= ((TextView) lines[0]).getPaint().measureText("张三: 请看聊天记录")); // not cut to the title's width
        TextView title = ((View) lines[0].getParent().getParent()).findViewById(R.id.merge_title); // the record's title stands above its lines
        assertTrue("聊天记录".contentEquals(title.getText()) && title.getHeight() > 0 && title.getBottom() <= ((View) lines[0].getParent()).getTop());
        View row = lines[1];
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        MergeMessageDetailActivity detail = Robolectric.buildActivity(MergeMessageDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(detail, "请看聊天记录"));
    }

    /** The images of a message's URLs (here one in the file store, over https) open full screen, each loaded into its page and fitted to it. */
    @Test
    public void previewImagesFromUrls() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String object = "nim/preview-" + java.util.UUID.randomUUID() + ".png";
        im.objectStore.objects.put(object, png);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlImagePreviewActivity.launch(host, new ArrayList<>(Collections.singletonList("http://nos.storage.example/" + object)), 0);
        UrlImagePreviewActivity preview = Robolectric.buildActivity(UrlImagePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View progress = preview.findViewById(R.id.progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        MultiTouchZoomableImageView image = preview.findViewById(R.id.image_zoomer);
        assertEquals(40, image.getImageBitmap().getWidth());
        // the picture shows fitted to the screen and centred; a tap beside it closes the preview
        layout(preview);
        RectF shown = new RectF(0, 0, 40, 30);
        image.getImageMatrix().mapRect(shown);
        assertEquals(new RectF(0, 555, 1080, 1365), shown);
        long now = SystemClock.uptimeMillis();
        preview.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 200, 0));
        preview.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 540, 200, 0));
        waitFor(preview::isFinishing);
    }

    /** A visitor's picture, tapped in the chat, opens full screen; a long press on it offers to recognise its text (OCR), which shows. */
    @Test
    public void recogniseTheTextOfAPicture() throws Exception {
        VisitorMessageActivity chat = openChat("发您一张截图");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String object = "nim/shot-" + java.util.UUID.randomUUID() + ".png";
        im.objectStore.objects.put(object, png);
        String url = "http://nos.storage.example/" + object;
        JsonArray images = ApiStandIn.use().corps.get("demo").getAsJsonArray("images");
        JsonObject image = JsonParser.parseString("{\"url\": \"" + url + "\", \"text\": \"订单号 7788\"}").getAsJsonObject();
        images.add(image);
        try {
            im.visitorSends(visitor.id, 1, "", "{\"url\": \"" + url + "\", \"name\": \"shot.png\", \"size\": " + png.size() + ", \"w\": 200, \"h\": 100, \"ext\": \"png\"}");
            // a tap on the picture's row opens it full screen
            ListView list = chat.findViewById(R.id.ysf_message_list_view);
            View[] picture = {null};
            waitFor(() -> { layout(chat);
                for (int i = 0; i < list.getChildCount(); i++) {
                    Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                    if (item instanceof IMMessage && ((IMMessage) item).getAttachment() instanceof ImageAttachment) {
                        picture[0] = list.getChildAt(i).findViewById(R.id.message_item_content);
                    }
                }
                return picture[0] != null && picture[0].isShown() && picture[0].getWidth() > 0; });
            picture[0].performClick();
            WatchMessagePictureActivity viewer = open(chat, WatchMessagePictureActivity.class);
            // a finger's long press on the picture opens its options, once the viewer knows OCR is on
            waitFor(() -> {
                layout(viewer);
                View shown = viewer.findViewById(R.id.image_view);
                int[] at = new int[2];
                shown.getLocationInWindow(at);
                float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
                shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "识别图中文字") != null;
            });
            ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            layout(options.getRootView());
            int ocr = rowWith(options, "识别图中文字");
            options.performItemClick(options.getChildAt(ocr), ocr, ocr);
            ImageOcrResultActivity result = open(viewer, ImageOcrResultActivity.class);
            layout(result);
            TextView words = result.findViewById(R.id.tv_ocr_result);
            assertTrue(words.isShown() && words.getWidth() > 0 && "订单号 7788".contentEquals(words.getText()));
            assertEquals("复制", ((android.widget.TextView) result.findViewById(R.id.btn_copy)).getText().toString()); // the copy control says what it does
        } finally {
            images.remove(image);
        }
    }
}

package com.qiyukf.desk.nimlib;

import android.os.Looper;

import com.qiyukf.desk.nimlib.push.PushClient;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.protocol.notification.StatusNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.protocol.message.StaffStatusMessage;
import im.ImStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.waitFor;

/**
 * The IM library through NIMClient, as the app uses it, against the IM stand-in (reached through
 * the LBS answer of the HTTP stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ImClientTest {

    private static final String STAFF = "kefu_2001";

    private final List<StatusCode> statuses = new CopyOnWriteArrayList<>();
    private final Observer<StatusCode> statusObserver = statuses::add;

    private ImStandIn start() throws Exception {
        ImStandIn server = ImStandIn.use();
        NIMClient.init(RuntimeEnvironment.getApplication(), null, new SDKOptions());
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        return server;
    }

    private int login(String account, String token) throws InterruptedException {
        AtomicInteger code = new AtomicInteger();
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token, "standin-app-key"))
                .setCallback(new RequestCallbackWrapper<LoginInfo>() {
                    @Override
                    public void onResult(int c, LoginInfo result, Throwable exception) {
                        code.set(c);
                    }
                });
        waitFor(() -> code.get() != 0);
        return code.get();
    }

    @Test
    public void loginCommandsMessagesAndKeepAlive() throws Exception {
        ImStandIn server = start();

        // a refused token: the call fails and no automatic login follows
        assertEquals(302, login(STAFF, "wrong-token"));
        // the push side hands the reply to the UI side, whose callback may run before the push side sets the status
        waitFor(() -> NIMClient.getStatus() != StatusCode.LOGINING);
        assertEquals(StatusCode.PWD_ERROR, NIMClient.getStatus());

        // the desk's foreground push start logs in again while the first login's handshake is out: the login
        // goes once (a second handshake would break the link's stream), the link stays and syncs
        server.handshakeGate = new CountDownLatch(1);
        NIMClient.getService(AuthService.class).login(new LoginInfo(STAFF, "im-token-2001", "standin-app-key"));
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINING);
        PushClient.sharedInstance().login(SDKCache.getAuthInfo());
        server.handshakeGate.countDown();
        waitFor(() -> NIMClient.getStatus() == StatusCode.SYNC_DONE);
        assertFalse(statuses.contains(StatusCode.NET_BROKEN));

        // on the logged-in link neither the next foreground's push start nor the app's login of that account logs
        // in again (the status would run LOGINING -> SYNC_DONE once more); the login call is answered at once
        PushClient.sharedInstance().login(SDKCache.getAuthInfo());
        assertEquals(StatusCode.SYNC_DONE, NIMClient.getStatus());
        assertEquals(200, login(STAFF, "im-token-2001"));
        assertEquals(StatusCode.SYNC_DONE, NIMClient.getStatus());
        assertTrue(statuses.contains(StatusCode.LOGINED));

        // cmd 12 (status change) is answered by cmd 13 from the server's state
        List<CustomNotification> received = new CopyOnWriteArrayList<>();
        Observer<CustomNotification> commands = received::add;
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commands, true);
        StaffStatusMessage status = new StaffStatusMessage();
        status.setStaffId(2001);
        status.setStatus(StaffStatusMessage.REST);
        NIMClient.getService(MsgService.class).sendCustomNotification(MessageBuilder.createCustomNotification(status));
        waitFor(() -> !received.isEmpty());
        StatusNotification reply = (StatusNotification) received.get(0).getAttachment();
        assertEquals(StaffStatusMessage.REST, reply.getStatus());
        assertEquals(StaffStatusMessage.REST, server.accounts.get(STAFF).status);

        // a sent message gets the server's id
        ImStandIn.Session session = server.startSession(STAFF, 5001);
        IMMessage message = MessageBuilder.createTextMessage(session.id, SessionTypeEnum.Ysf, "您好");
        AtomicInteger sent = new AtomicInteger();
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(
                new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        sent.set(code);
                    }
                });
        waitFor(() -> sent.get() != 0);
        assertEquals(200, sent.get());
        // the reply's handler posts the callback before it sets the message's server id and status
        waitFor(() -> message.getStatus() != MsgStatusEnum.sending);
        assertEquals(MsgStatusEnum.success, message.getStatus());
        assertTrue(((KefuMessage) message).getServerId() > 0);
        assertEquals("您好", session.messages.get(0).get(9));

        // a keep-alive goes out after 180 s of silence; 15 s without its answer break the link
        server.answerKeepAlive = false;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            waitFor(() -> statuses.contains(StatusCode.NET_BROKEN));
        } finally {
            server.answerKeepAlive = true;
        }
    }
}

package com.qiyukf.desk.nimlib;

import com.qiyukf.desk.protocol.AbstractAttachment;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.ProtocolAttachmentParser;
import com.qiyukf.desk.protocol.notification.EvaluationInviteNotification;
import com.qiyukf.desk.protocol.notification.SessionCloseNotification;
import com.qiyukf.desk.protocol.notification.SessionClosedNotification;
import com.qiyukf.desk.protocol.notification.SessionCookieNotification;
import com.qiyukf.desk.protocol.notification.SessionHistoryNotification;
import com.qiyukf.desk.protocol.notification.StaffChangeNotification;
import com.qiyukf.desk.protocol.notification.TextNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.protocol.video.VideoCallInvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The handlers switch on the cmd and cast to one class: each cmd they handle must parse to that class.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {

    private static AbstractAttachment parse(String json) {
        return ProtocolAttachmentParser.getInstance().parse(json);
    }

    @Test
    public void handledCommandsParseToTheClassTheirHandlerCasts() {
        SessionCookieNotification cookie = (SessionCookieNotification) parse("{\"cmd\":85,\"cookie\":\"c1\"}");
        assertEquals("c1", cookie.getCookie());
        assertEquals(7, ((SessionClosedNotification) parse("{\"cmd\":18,\"sessionid\":7}")).getSessionId());
        assertEquals("7", ((SessionHistoryNotification) parse("{\"cmd\":500,\"sessionid\":\"7\"}")).getSessionid());
        assertEquals(2001, ((StaffChangeNotification) parse("{\"cmd\":10,\"staffid\":2001,\"reason\":2}")).getStaffId());
        // a request and its reply share 131, 300 and 11078: the incoming class is the one registered last
        assertTrue(parse("{\"cmd\":131,\"sessionid\":7}") instanceof SessionCloseNotification);
        assertTrue(parse("{\"cmd\":300,\"sessionid\":7}") instanceof EvaluationInviteNotification);
        assertTrue(parse("{\"cmd\":11078,\"sessionid\":7}") instanceof VideoCallInvitation);
        // the video screens act on the cmd alone
        assertEquals(11096, ((CommandAttachment) parse("{\"cmd\":11096,\"sessionid\":7}")).getCmdId());
        assertEquals(99000, ((CommandAttachment) parse("{\"cmd\":99000}")).getCmdId());
        assertNull(parse("{\"cmd\":0}"));
    }

    @Test
    public void localTipSurvivesTheRoundTripThroughItsJson() {
        TextNotification tip = new TextNotification();
        tip.setText("评价邀请已发送");
        assertEquals("评价邀请已发送", ((TextNotification) parse(tip.toJson(false))).getContent());
    }
}

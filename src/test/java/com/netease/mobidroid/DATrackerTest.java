package com.netease.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The analytics module as an app uses it: enable the tracker, track an event, upload. The event
 * reaches the receiver through the client; while the receiver refuses it, it stays in the local
 * store and goes again with the next upload, and it leaves once the receiver took it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DATrackerTest {

    /** Answers every request with the receiver's code (accepting or not), and keeps what was posted. */
    static class ReceiverClient implements DAClient {
        final BlockingQueue<String[]> posted = new LinkedBlockingQueue<>();
        volatile int code = 500;

        @Override
        public Pair<Integer, String> execute(String url, Map<String, String> headers, byte[] data) {
            if (data != null) {
                posted.add(new String[]{url, new String(data, StandardCharsets.UTF_8)});
            }
            return new Pair<>(code, code == 200 ? "Success" : "Server busy");
        }
    }

    @Test
    public void trackedEventIsUploadedAndDroppedOnceAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReceiverClient receiver = new ReceiverClient();
        DATracker tracker = DATracker.enableTracker(app, "desk-key", "1.0", "test", false, false, receiver);
        DADatabase database = DADatabase.getDatabase(app);

        tracker.trackEvent("login_click", Collections.singletonMap("corp", "demo"));
        tracker.upload();
        String[] refused = awaitPost(receiver, "login_click");
        assertEquals("https://hubble.netease.com/track/m/receiver", refused[0]);
        assertTrue(refused[1], refused[1].contains("demo") && refused[1].contains("desk-key"));
        awaitUploadDone(tracker);
        assertEquals(1, database.getEventCount());

        receiver.code = 200;
        tracker.trackEvent("logout_click", 0, 0, 0, "menu \"more\"", "", null);
        tracker.upload();
        String[] accepted = awaitPost(receiver, "logout_click");
        assertTrue(accepted[1], accepted[1].contains("login_click"));
        for (String record : accepted[1].split("\n")) {
            new JSONObject(record); // each record is JSON, the event's quoted category too
        }
        awaitUploadDone(tracker);
        assertEquals(0, database.getEventCount());
    }

    private static String[] awaitPost(ReceiverClient receiver, String text) throws InterruptedException {
        for (String[] post; (post = receiver.posted.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (post[1].contains(text)) {
                return post;
            }
        }
        throw new AssertionError("nothing posted with " + text);
    }

    private static void awaitUploadDone(DATracker tracker) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (tracker.getSessionHandler().isUploading() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }
}

package com.netease.mobidroid;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The README's example of the analytics module the app carries (not one of the tests): an app enables the
 * tracker with its key, version and channel, tracks an event with a property, and the module keeps it in its
 * database until it uploads; the example prints what it would upload (automatic upload is off, so nothing is sent).
 * Run: mvn -B test -Dtest=AnalyticsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsExample {

    @Test
    public void trackAnEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DATracker tracker = DATracker.enableTracker(app, "example-app-key", "1.0", "example", false, false);
        tracker.trackEvent("login", Collections.singletonMap("corp", "demo"));

        DADatabase db = DADatabase.getDatabase(app);
        for (int i = 0; i < 100 && db.getEventCount() == 0; i++) {
            Thread.sleep(50);
        }
        System.out.println("events kept: " + db.getEventCount());
        System.out.println("to upload: " + db.jsonStringForUploading());
    }
}

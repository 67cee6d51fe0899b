package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.BaseApplication;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;

/**
 * Crash logging as the desk installs it: an uncaught exception is logged with the thread it
 * killed, then still reaches the handler that was there before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CrashHandlerTest {

    @Test
    public void crashIsLoggedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        ch.qos.logback.classic.Logger appLog = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("APP");
        CyclicBufferAppender<ILoggingEvent> logged = new CyclicBufferAppender<>();
        logged.setContext(appLog.getLoggerContext());
        logged.start();
        appLog.addAppender(logged);
        List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<>());
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            CrashHandler.installCrashHandler();
            RuntimeException crash = new RuntimeException("boom");
            Thread worker = new Thread(() -> {
                throw crash;
            }, "worker-1");
            worker.start();
            worker.join();

            assertEquals(Collections.singletonList(crash), handedOn);
            assertEquals(1, logged.getLength());
            ILoggingEvent event = logged.get(0);
            String msg = event.getFormattedMessage();
            assertTrue(msg, msg.contains("crash") && msg.contains("/worker-1"));
            assertEquals("boom", event.getThrowableProxy().getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            appLog.detachAppender(logged);
        }
    }
}

package com.qiyukf.module.log;

import static org.junit.Assert.assertEquals;

import com.qiyukf.module.log.encrypt.EncodePatternLayoutEncoder;
import com.qiyukf.module.log.encrypt.utils.EncryptUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * The app log's encoder: each line is DES-encrypted on its own when a key is set, and the lines
 * of the network, LBS, agent and event loggers stay out of the app log.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodePatternLayoutEncoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> writeLines(boolean encrypt, String key) throws Exception {
        LoggerContext context = new LoggerContext();
        EncodePatternLayoutEncoder encoder = new EncodePatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%logger:%msg");
        encoder.setDoEncryption(encrypt);
        encoder.setKey(key);
        encoder.setLogType("app_log");
        encoder.start();
        File file = new File(tmp.getRoot(), "app.txt");
        FileAppender<ILoggingEvent> appender = new FileAppender<>();
        appender.setContext(context);
        appender.setFile(file.getPath());
        appender.setEncoder(encoder);
        appender.start();
        context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).addAppender(appender);

        context.getLogger("desk").info("first");
        context.getLogger("RPC.http").info("token=1");
        context.getLogger("lbs_log").info("lbs");
        context.getLogger("desk").info("second");
        context.stop();
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void encryptedLinesDecodeOneByOneAndSkipOtherLogs() throws Exception {
        List<String> lines = writeLines(true, "abcdabcd");
        assertEquals(2, lines.size());
        assertEquals("desk:first", EncryptUtil.desDecode(lines.get(0), "abcdabcd"));
        assertEquals("desk:second", EncryptUtil.desDecode(lines.get(1), "abcdabcd"));
    }

    @Test
    public void withoutKeyLinesStayPlain() throws Exception {
        assertEquals("desk:firstdesk:second", String.join("", writeLines(true, "")));
    }
}

package com.qiyukf.module.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qiyukf.module.log.core.rolling.helper.EncodeCompressor;

import net.lingala.zip4j.exception.ZipException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The archive the log upload sends: the rolled archives and the live logs are added to one zip
 * by two calls, and unCompress gives every file back.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodeCompressorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File log(String name, String text) throws Exception {
        File f = new File(tmp.newFolder(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void secondListIsAddedToTheSameArchive() throws Exception {
        File archived = log("2026-12-14-09_main.applog.zip", "archived");
        File live = log("main.applog.txt", "live line");
        String zip = new File(tmp.getRoot(), "out/upload.zip").getPath();

        EncodeCompressor compressor = new EncodeCompressor();
        compressor.mixCompressList(Arrays.asList(archived), zip, null, null, null);
        compressor.mixCompressList(Arrays.asList(live), zip, null, null, null);

        File[] files = new EncodeCompressor().unCompress(zip);
        assertEquals(2, files.length);
        assertEquals("archived", read(files[0]));
        assertEquals("live line", read(files[1]));
    }

    @Test
    public void damagedArchiveIsRefused() throws Exception {
        File bad = log("broken.zip", "not a zip");
        try {
            new EncodeCompressor().unCompress(bad.getPath());
            fail("a damaged archive was opened");
        } catch (ZipException expected) {
        }
    }
}

package com.qiyukf.module.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qiyukf.module.log.entry.FindLogCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import android.content.Intent;
import com.google.gson.JsonObject;
import com.qiyukf.desk.application.DeskApplication;
import http.AdminRoutes;
import http.ApiStandIn;
import im.ImStandIn;
import start.DeskTestSupport;
import static start.DeskTestSupport.waitFor;
import java.io.ByteArrayOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The log module as the app runs it: slf4j lines go to the live app log, and a log search for a
 * time range bundles the logs of that range into one zip, which a pulse task uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogPulseClientTest {

    private static final long HOUR = 3600_000L;

    static class Found implements FindLogCallback {
        File zip;
        final List<String> states = new ArrayList<>();

        @Override
        public void onSuccess(File file) {
            zip = file;
        }

        @Override
        public void onFindFile(int size, long totalSize) {
        }

        @Override
        public void onStatusChange(String status, Map<String, String> extraInfo) {
            states.add(status);
        }
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                names.add(e.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void loggedLinesAreFoundAndZipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogPulseClient.configLog(app, false, false, null);
        LoggerFactory.getLogger("desk").info("staff logged in");

        File live = new File(app.getDir("logs", 0), "app_log");
        long deadline = System.currentTimeMillis() + 5000;
        while (!containsText(live, "staff logged in") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        long now = System.currentTimeMillis();
        Found found = new Found();
        LogPulseClient.findLogs("task-1", now - HOUR, now + HOUR, found);

        assertEquals("logs_finding", found.states.get(0));
        List<String> names = entries(found.zip);
        assertEquals(1, names.size());
        try (ZipFile z = new ZipFile(found.zip); InputStream in = z.getInputStream(z.getEntry(names.get(0)))) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("[INFO ]") && text.contains("[desk] - staff logged in"));
        }
    }

    @Test
    public void onlyArchivesOfTheRangeAreTakenAndAnEmptyRangeIsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogPulseClient.configLog(app, false, false, null);
        File archives = new File(LogPulseClient.getCompressLogsDir(app), "app_log");
        archives.mkdirs();
        for (String name : new String[]{"2020-01-01-08_main.applog.zip", "2020-01-01-09_main.applog.zip",
                "2020-01-01-11_main.applog.zip", "notes.zip"}) {
            java.nio.file.Files.write(new File(archives, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        long nine = new java.text.SimpleDateFormat("yyyy-MM-dd-HH").parse("2020-01-01-09").getTime();

        Found found = new Found();
        LogPulseClient.findLogs("task-2", nine, nine + HOUR, found);
        assertEquals(Collections.singletonList("2020-01-01-09_main.applog.zip"), entries(found.zip));

        Found none = new Found();
        LogPulseClient.findLogs("task-3", nine - 10 * HOUR, nine - 9 * HOUR, none);
        assertNull(none.zip);
        assertEquals("logs_find_error", none.states.get(none.states.size() - 1));
    }

    @Test
    @Config(application = DeskApplication.class)
    public void theLogTaskTheServerCommandsIsUploadedAndReported() throws Exception {
        ImStandIn server = ImStandIn.use();
        ApiStandIn.use();
        Application app = RuntimeEnvironment.getApplication();
        DeskTestSupport.logIn();
        waitFor(() -> NIMClient.getStatus() == StatusCode.SYNC_DONE);
        LoggerFactory.getLogger("desk").info("line for the pulse task");
        List<String> before = new ArrayList<>(server.objectStore.objects.keySet());
        int reported = AdminRoutes.logReports.size();

        // the server's log command starts a pulse task, which finds the logs of its range and uploads them
        server.requestLogUpload("kefu_2001");
        Intent[] task = new Intent[1];
        waitFor(() -> {
            for (Intent i; task[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                task[0] = i.getComponent().getClassName().equals(UploadPulseService.class.getName()) ? i : null;
            }
            return task[0] != null;
        });
        Robolectric.buildService(UploadPulseService.class, task[0]).create().startCommand(0, 1);
        waitFor(() -> {
            for (JsonObject report : AdminRoutes.logReports.subList(reported, AdminRoutes.logReports.size())) {
                if (report.get("businesslogtaskid").getAsString().equals(task[0].getStringExtra(UploadPulseService.EXTRA_TAKSID))) {
                    return "finish".equals(report.get("status").getAsString()) && report.get("fileSize").getAsLong() > 0;
                }
            }
            return false;
        });
        boolean uploaded = false;
        for (Map.Entry<String, ByteArrayOutputStream> object : server.objectStore.objects.entrySet()) {
            uploaded |= !before.contains(object.getKey()) && zipHolds(object.getValue().toByteArray(), "line for the pulse task");
        }
        assertTrue(uploaded);
    }

    /** Whether the bytes are a whole zip whose first entry holds the text. */
    private static boolean zipHolds(byte[] zip, String text) throws Exception {
        File copy = File.createTempFile("pulse", ".zip");
        java.nio.file.Files.write(copy.toPath(), zip);
        try (ZipFile z = new ZipFile(copy); InputStream in = z.getInputStream(z.entries().nextElement())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text);
        } catch (java.util.zip.ZipException e) {
            return false;
        }
    }

    private static boolean containsText(File dir, String text) throws Exception {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

package task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static start.DeskTestSupport.waitFor;

import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import im.ImStandIn;

/**
 * The server-commanded log upload: the IM server asks for the log (6/3), the app zips the IM
 * log with the device's state, uploads it to the object store and reports its URL (6/4), and
 * leaves no snapshot or archive behind.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticReporterTest {

    private static final String STAFF = "kefu_2001";

    @Test
    public void requestedLogIsUploadedAndReported() throws Exception {
        ImStandIn server = ImStandIn.use();
        NIMClient.init(RuntimeEnvironment.getApplication(), null, new SDKOptions());
        NIMClient.getService(AuthService.class).login(new LoginInfo(STAFF, "im-token-2001", "standin-app-key"))
                .setCallback(new RequestCallbackWrapper<LoginInfo>() {
                    @Override
                    public void onResult(int code, LoginInfo result, Throwable exception) {
                    }
                });
        waitFor(() -> NIMClient.getStatus() == StatusCode.SYNC_DONE);
        NimLog.i("test", "line before the log request");

        int before = server.uploadedLogs.size();
        server.requestLogUpload(STAFF);
        // the push side and the UI side of the one process both answer the request; each reports its own upload
        File logDir = new File(FileStorage.getDirectory(StorageType.TYPE_LOG));
        waitFor(() -> server.uploadedLogs.size() > before && logDir.list().length == 1);
        assertArrayEquals(new String[]{"nim_sdk.log"}, logDir.list());
        for (String url : server.uploadedLogs.subList(before, server.uploadedLogs.size())) {
            byte[] zip = server.objectStore.objects.get(url.substring(url.indexOf('/', "http://".length()) + 1)).toByteArray();
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                ZipEntry entry = in.getNextEntry();
                assertTrue(entry.getName(), entry.getName().startsWith("nim_sdk_") && entry.getName().endsWith(".log"));
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                in.transferTo(text);
                String log = text.toString(StandardCharsets.UTF_8.name());
                assertTrue(log, log.contains(" device: ") && log.contains("line before the log request"));
            }
        }
    }
}

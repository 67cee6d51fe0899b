package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qiyukf.rpcinterface.model.ApiResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import app.BaseApplication;
import app.api.StatusHolder;
import app.session.MessageToast;
import http.ApiStandIn;
import io.reactivex.Single;

/**
 * The HttpURLConnection stack's reading of replies: the status it records for an HTTP error, an
 * empty body and a body code, and the logout that code 8001 sets off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpUtilsTest {

    private static final String HOST = "https://demo." + ApiStandIn.API_HOST;

    @BeforeClass
    public static void startStandIn() throws Exception {
        ApiStandIn.use().route("/test/blank", r -> null);
    }

    /** Subscribes and waits; the result ends on the main looper. Returns the response or the error. */
    private static Object run(Single<ApiResponse> single) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no result", result.get());
        return result.get();
    }

    @Test
    public void bodyCodeEightThousandOneLogsOut() throws Exception {
        AtomicReference<Integer> reason = new AtomicReference<>();
        MessageToast.setLogoutHandler((r, message) -> reason.set(r));
        try {
            StatusHolder status = new StatusHolder();
            Object result = run(HttpUtils.getJson(HOST + "/api/kefuGroup/mine?token=stale", status));
            assertTrue(result instanceof Throwable);
            assertEquals(8001, status.get());
            for (int i = 0; i < 200 && reason.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(Integer.valueOf(1), reason.get());
        } finally {
            MessageToast.setLogoutHandler(null);
        }
    }

    @Test
    public void httpErrorAndEmptyBodyFail() throws Exception {
        StatusHolder status = new StatusHolder();
        assertTrue(run(HttpUtils.getJson(HOST + "/test/missing", status)) instanceof Throwable);
        assertEquals(404, status.get());

        String token = ApiStandIn.use().signIn("demo", "agent");
        StatusHolder blank = new StatusHolder();
        assertTrue(run(HttpUtils.getJson(HOST + "/test/blank?token=" + token, blank)) instanceof Throwable);
        assertEquals(200, blank.get());
    }

    @Test
    public void replyCodeBecomesTheStatus() throws Exception {
        StatusHolder status = new StatusHolder();
        Object result = run(HttpUtils.postAsync(HOST + "/api/kefu/login", "username=nobody&password=x", status));
        assertEquals(8101, ((ApiResponse) result).getCode());
        assertEquals(8101, status.get());
    }
}

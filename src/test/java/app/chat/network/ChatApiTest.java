package app.chat.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.rpccommon.http.util.ApiHostUtil;
import com.qiyukf.rpcinterface.model.ApiResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.BaseApplication;
import app.api.LoginCredentials;
import app.crypto.Md5Util;
import app.http.PersistentCookieStore;
import app.session2.PrefsStore;
import http.ApiStandIn;

/**
 * ChatApi.login over BaseApi and HttpUtils against the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatApiTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        ApiStandIn.use();
    }

    @Before
    public void setUp() {
        PrefsStore.init();
    }

    /** Waits for the callback, which the stack delivers on the main looper. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    private static Object[] login(String user, String password) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        ChatApi.login(new LoginCredentials(user, Md5Util.md5String(password), "demo", true),
                (code, response) -> result.set(new Object[]{code, response}));
        return await(result);
    }

    @Test
    public void loginWithTheRightPassword() throws Exception {
        Object[] result = login("agent", "agent123");
        assertEquals(200, result[0]);
        JSONObject staff = (JSONObject) ((ApiResponse) result[1]).getData();
        assertEquals("kefu_2001", staff.getString("imid"));
        assertTrue(staff.getString("pageToken").length() > 0);

        // the session cookie is kept where the desk looks for it (StatusManager.checkCookie)
        List<HttpCookie> cookies = PersistentCookieStore.getInstance(BaseApplication.getInstance())
                .get(URI.create(ApiHostUtil.getBaseUrl()));
        boolean found = false;
        for (HttpCookie cookie : cookies) {
            found |= "QIYUFIXED_SESSIONID".equals(cookie.getName());
        }
        assertTrue(found);

        // a name with a plus in it (an e-mail alias) reaches the server whole
        com.google.gson.JsonObject agent = ApiStandIn.byId(ApiStandIn.use().corps.get("demo").getAsJsonArray("staff"), 2001);
        agent.addProperty("username", "agent+desk");
        try {
            assertEquals(200, login("agent+desk", "agent123")[0]);
        } finally {
            agent.addProperty("username", "agent");
        }
    }

    @Test
    public void loginWithAWrongPasswordCountsTheAttempt() throws Exception {
        Object[] result = login("admin", "wrong");
        assertEquals(8101, result[0]);
        JSONObject attempt = (JSONObject) ((ApiResponse) result[1]).getData();
        assertTrue(attempt.getIntValue("failCount") >= 1);
        login("admin", "admin123");
    }
}

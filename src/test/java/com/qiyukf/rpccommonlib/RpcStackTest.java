package com.qiyukf.rpccommonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.RPCManager;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.callstaff.CallLoginResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeAndPermissionEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.BaseApplication;
import http.ApiStandIn;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import app.session2.PrefsStore;
import util2.ToastUtil;

/**
 * The Retrofit stack as the app wires it (RPCManager, RPCApiFactory with the corp code) against
 * the HTTP stand-in, and ActivityCallback's error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RpcStackTest {

    private static ApiStandIn standIn;

    /** Paths the stand-in does not have, or answers with an empty body. */
    interface ProbeApi {
        @GET("/test/missing")
        Call<QiyukfApiBase<JsonObject>> missing(@Query("token") String token);

        @GET("/test/empty")
        Call<QiyukfApiBase<JsonObject>> empty(@Query("token") String token);
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.use();
        standIn.route("/test/empty", r -> null);
    }

    @Before
    public void setUp() {
        ToastUtil.init();
        PrefsStore.init();
        RPCManager.initRPCService();
        RPCApiFactory.setCorpName("demo");
    }

    private static String signIn(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://demo." + ApiStandIn.API_HOST + "/api/kefu/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + user + "&password=" + ApiStandIn.md5(password)).getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("result").getString("pageToken");
    }

    @Test
    public void callGoesToTheCorpHostWithTheToken() throws Exception {
        String token = signIn("agent", "agent123");
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);

        Response<QiyukfApiBase<FreeTimeAndPermissionEntry>> ok = api.getFreeTimeAndPermission(token).execute();
        assertEquals("https://demo.service.example/api/corprule/setting?token=" + token,
                ok.raw().request().url().toString());
        assertEquals(200, ok.body().getCode());
        assertTrue(ok.body().getResult().getFreeTimeEntry().isShowDeadLine());
        assertFalse(ok.body().getResult().getFreeTimeEntry().isShutCoreFunc());

        // without a valid token the server answers the logout code
        assertEquals(8001, api.getFreeTimeAndPermission("stale").execute().body().getCode());
    }

    @Test
    public void emptyResultStringReadsAsNoResult() throws Exception {
        String token = signIn("agent", "agent123");
        standIn.route("/api/callcenter/phone/baseInfo", r -> {
            JsonObject o = ApiStandIn.ok(null);
            o.addProperty("result", "");
            return o;
        });
        try {
            Response<QiyukfApiBase<CallLoginResponse>> response =
                    RPCApiFactory.create(QiyukfApi.class).selectCallLoginDataApi(token).execute();
            assertEquals(200, response.body().getCode());
            assertNull(response.body().getResult());
        } finally {
            standIn.route("/api/callcenter/phone/baseInfo", r -> ApiStandIn.ok(standIn.corp(r).get("callBaseInfo")));
        }
    }

    /** Runs the call with an ActivityCallback and waits for its onFinish. */
    private static boolean[] run(Call<QiyukfApiBase<JsonObject>> call, Activity activity) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] seen = new boolean[2]; // [0] onResponse(body) ran, [1] onFinish's hasError
        call.enqueue(new ActivityCallback<QiyukfApiBase<JsonObject>>(activity) {
            @Override
            public void onResponse(QiyukfApiBase<JsonObject> body) {
                seen[0] = true;
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<JsonObject>> c, boolean hasError) {
                seen[1] = hasError;
                done.countDown();
            }
        });
        await(done);
        return seen;
    }

    /** The callbacks run on the main looper: idle it until the latch opens. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 2000 && !latch.await(10, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, latch.getCount());
    }

    /** The message is posted to the main looper, right after onFinish. */
    private static String awaitToast(String expected) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activityCallbackErrorPaths() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProbeApi probe = RPCApiFactory.create(ProbeApi.class);
        String token = signIn("agent", "agent123");

        boolean[] httpError = run(probe.missing(token), activity);
        assertFalse(httpError[0]);
        assertTrue(httpError[1]);
        String serverError = activity.getString(R.string.http_server_error);
        assertEquals(serverError, awaitToast(serverError));

        boolean[] emptyBody = run(probe.empty(token), activity);
        assertFalse(emptyBody[0]);
        assertTrue(emptyBody[1]);
        String networkError = activity.getString(R.string.helpers_error_network);
        assertEquals(networkError, awaitToast(networkError));
    }

    @Test
    public void closedActivityGetsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        CountDownLatch finished = new CountDownLatch(1);
        String token = signIn("agent", "agent123");
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        Call<QiyukfApiBase<FreeTimeAndPermissionEntry>> call = api.getFreeTimeAndPermission(token);
        boolean[] delivered = new boolean[1];
        call.enqueue(new ActivityCallback<QiyukfApiBase<FreeTimeAndPermissionEntry>>(activity) {
            @Override
            public void onResponse(QiyukfApiBase<FreeTimeAndPermissionEntry> body) {
                delivered[0] = true;
            }

            @Override
            public void onResponse(Call<QiyukfApiBase<FreeTimeAndPermissionEntry>> c,
                                   Response<QiyukfApiBase<FreeTimeAndPermissionEntry>> response) {
                super.onResponse(c, response);
                finished.countDown();
            }
        });
        await(finished);
        assertFalse(delivered[0]);
    }
}

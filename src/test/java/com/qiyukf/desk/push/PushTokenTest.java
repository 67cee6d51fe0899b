package com.qiyukf.desk.push;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.push.vivo.VivoPushMessageReceiver;
import com.qiyukf.desk.ui.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.core.AppContext;
import app.session.AccountSession;
import app.session2.PrefsStore;
import im.ImStandIn;

/**
 * Push (F6) on a vivo phone: the channel is chosen by the maker, and the token the vendor's
 * service hands to its receiver goes to the server as cmd 114 with the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void theVendorsTokenIsSentAsCmd114() throws Exception {
        ImStandIn server = ImStandIn.use();
        ShadowBuild.setManufacturer("vivo");
        PrefsStore.init();
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        DeskApplication.ensureServicesStarted(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cet_corpname)).setText("demo");
        ((EditText) login.findViewById(R.id.cet_account)).setText("agent");
        ((EditText) login.findViewById(R.id.cet_password)).setText("agent123");
        ((CheckBox) login.findViewById(R.id.agreement_checkBox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AccountSession.isLoggedIn() && server.isOnline("kefu_2001"));

        // what the application does at a start with a stored login, then the vendor's callback
        PushManager.getInstance().init(AppContext.getAccount());
        new VivoPushMessageReceiver().onReceiveRegId(RuntimeEnvironment.getApplication(), "vivo-reg-2001");

        waitFor(() -> {
            for (JsonObject cmd : server.commands) {
                if (cmd.get("cmd").getAsInt() == 114 && cmd.has("push_token")
                        && "vivo-reg-2001".equals(cmd.get("push_token").getAsString()) && cmd.has("push_chn")) {
                    return true;
                }
            }
            return false;
        });
    }
}

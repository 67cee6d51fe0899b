package com.qiyukf.desk.ui.worksheet.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.ui.main.LoginActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.session.AccountSession;
import app.session2.PrefsStore;
import app.worksheet.model.WorkSheetItemPage;
import http.ApiStandIn;
import im.ImStandIn;

/** The worksheet tests' shared steps: the stand-ins, logging in as the program does, waiting. */
public final class WorksheetTestSupport {

    private WorksheetTestSupport() {
    }

    public static void startStandIns() throws Exception {
        ImStandIn.use();
        ApiStandIn.use();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Logs the agent in from the login screen (the agreement accepted at an earlier launch); gives the desk's intent. */
    public static Intent logIn() throws Exception {
        PrefsStore.init();
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        DeskApplication.ensureServicesStarted(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cet_corpname)).setText("demo");
        ((EditText) login.findViewById(R.id.cet_account)).setText("agent");
        ((EditText) login.findViewById(R.id.cet_password)).setText("agent123");
        ((CheckBox) login.findViewById(R.id.agreement_checkBox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AccountSession.isLoggedIn() && shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The intent the list builds for a sheet (WorkSheetDetailActivity.start). */
    public static Intent detailIntent(long sheetId) {
        WorkSheetItem item = new WorkSheetItem();
        item.setId(sheetId);
        ArrayList<WorkSheetItem> items = new ArrayList<>();
        items.add(item);
        WorkSheetItemPage page = new WorkSheetItemPage();
        page.setItems(items);
        return new Intent().putExtra("EXTRA_LOAD_MORD_DATA", page);
    }
}

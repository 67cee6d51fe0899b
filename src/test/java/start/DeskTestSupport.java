package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.LoginActivity;
import com.qiyukf.desk.ui.main.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.session.AccountSession;
import app.session.MessageToast;
import app.session2.PrefsStore;
import im.ImStandIn;

/** The tests' shared steps: waiting, logging in as the program does, the screens started, views with a text. */
public final class DeskTestSupport {

    private DeskTestSupport() {
    }

    /** Runs the main looper until the condition holds; its clock moves with the wait, so posted delays run too. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Logs out as the desk's own logout does, so that a login starts afresh whatever ran before: the IM link
     * of an earlier test is closed at the stand-in, the sessions and their loads are dropped.
     */
    public static void logOut() throws Exception {
        MessageToast.onLoggedOut();
        ShadowLooper.idleMainLooper();
        ImStandIn im = ImStandIn.use();
        waitFor(() -> im.accounts.keySet().stream().noneMatch(im::isOnline));
        // the IM client restarts 100 ms after a logout (PushClient.logout) and drops a link begun before that
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The agreement was accepted at an earlier launch: the application started its services then. */
    public static void agreedEarlier() {
        PrefsStore.init();
        PrefsStore.commitPrivacyAuth(1, System.currentTimeMillis());
        DeskApplication.ensureServicesStarted(RuntimeEnvironment.getApplication());
    }

    /** A first start: the splash asks for the agreement, which is accepted; gives the login screen it opens. */
    public static LoginActivity acceptAgreement() throws InterruptedException {
        PrefsStore.init();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        return open(splash, LoginActivity.class);
    }

    /** Fills the login screen in as the user does. */
    public static LoginActivity fill(LoginActivity login, String corp, String user, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.cet_corpname)).setText(corp);
        ((EditText) login.findViewById(R.id.cet_account)).setText(user);
        ((EditText) login.findViewById(R.id.cet_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.agreement_checkBox)).setChecked(agreed);
        return login;
    }

    /** Logs in to corp demo from the login screen; gives the intent of the desk it opens. */
    public static Intent logIn(LoginActivity login, String user, String password) throws InterruptedException {
        // the activity tracker follows this test's application, as it follows the one application on a device
        AppStatusHelper.refreshStatus();
        fill(login, "demo", user, password, true).findViewById(R.id.btn_login).performClick();
        waitFor(() -> AccountSession.isLoggedIn() && started(login, DeskActivity.class));
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs the agent in from the login screen (the agreement accepted at an earlier launch); gives the desk's intent. */
    public static Intent logIn() throws InterruptedException {
        agreedEarlier();
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "agent", "agent123");
    }

    /**
     * Whether a screen of this type is the next one started. The started screens are kept app-wide:
     * those that stand-in events of an earlier test started are dropped.
     */
    public static boolean started(Activity from, Class<?> type) {
        Intent next;
        while ((next = shadowOf(from).peekNextStartedActivity()) != null
                && !type.getName().equals(next.getComponent().getClassName())) {
            shadowOf(from).getNextStartedActivity();
        }
        return next != null;
    }

    /** The intent of the next screen of this type started, once it is. */
    public static Intent next(Activity from, Class<?> type) throws InterruptedException {
        waitFor(() -> started(from, type));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen of this type that the given one started, as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /** Measures and lays the view out on a 1080 x 1920 screen, so that lists make their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    /** The words the screen's title bar shows, laid out with a size. */
    public static String title(Activity screen) {
        layout(screen);
        TextView title = screen.findViewById(R.id.action_bar_title);
        return title.getWidth() > 0 ? title.getText().toString() : "";
    }

    /** The texts of the view and all within it, joined by '|'. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append('|').append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The first text view in the view whose text holds the words, or null. */
    public static View withText(View v, String words) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list whose text holds the words, or -1. */
    public static int rowWith(ListView list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(words)) {
                return i;
            }
        }
        return -1;
    }

    /** The shown list view of the screen whose rows hold the words, or null. */
    public static ListView listWith(Activity screen, String words) {
        return listWith(screen.getWindow().getDecorView(), words);
    }

    private static ListView listWith(View v, String words) {
        if (v instanceof ListView && v.isShown() && rowWith((ListView) v, words) >= 0) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listWith(((ViewGroup) v).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first fragment of this type in the screen, the fragments' own fragments included, or null. */
    public static <T> T fragment(FragmentActivity screen, Class<T> type) {
        return fragment(screen.getSupportFragmentManager(), type);
    }

    private static <T> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view itself if it takes clicks, else its first child that does (down the first children). */
    public static View clickable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) {
            return v;
        }
        return clickable(((ViewGroup) v).getChildAt(0));
    }
}

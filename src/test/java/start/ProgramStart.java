package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.LoginActivity;
import com.qiyukf.desk.ui.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import im.ImStandIn;

/**
 * The README's start example (not one of the tests): runs the program from SplashActivity under Robolectric
 * against the HTTP and IM stand-ins, as a user would: accept the privacy agreement, log in as agent/agent123
 * of corp demo, open the desk, let a visitor write, and save a screenshot of each screen under the build folder.
 * Run: mvn -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        ImStandIn im = ImStandIn.use();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, "start-1-splash.png");
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();

        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        DeskTestSupport.fill(login, "demo", "agent", "agent123", true);
        screenshot(login, "start-2-login.png");
        login.findViewById(R.id.btn_login).performClick();
        Intent toDesk = DeskTestSupport.next(login, DeskActivity.class);

        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, toDesk).setup().get();
        for (int i = 0; i < 100 && !im.isOnline("kefu_2001"); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        ImStandIn.Session session = im.startSession("kefu_2001", 5101);
        im.visitorSays(session.id, "你好，我的订单还没到");
        for (int i = 0; i < 40; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        screenshot(desk, "start-3-desk.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DeskTestSupport.layout(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.out", "target"), name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}

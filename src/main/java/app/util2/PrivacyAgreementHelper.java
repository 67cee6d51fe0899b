package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.ui.main.SplashActivity;

import app.session2.PrefsStore;
import app.ui.dialog.AgreementDialog;

/**
 * The privacy agreement: asked once in a dialog before anything that collects data starts (IM,
 * RPC, push). Acceptance is stored with its policy version and time, and then the logged-in
 * services start.
 */
public class PrivacyAgreementHelper {

    private static final int PRIVACY_VERSION = 1;
    private static final String SERVICE_URL = "https://portal.example/home/protocol/agreement";
    private static final String PRIVACY_URL = "https://portal.example/home/privacypolicy/privacy";

    /**
     * Raised when the agreement was revoked and the app is being restarted.
     */
    private static volatile boolean restarting;

    public interface PrivacyCallback {
        void onResult(boolean isAgreed);
    }

    public static boolean isPrivacyAccepted() {
        return PrefsStore.isPrivacyAuthed();
    }

    public static void setRestarting() {
        restarting = true;
    }

    /**
     * Starts the app again from the splash screen with the given intent's route (extras, action,
     * data), on a fresh task.
     */
    public static void restartApp(Context context, Intent source) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (source != null) {
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
            intent.setAction(source.getAction());
            intent.setData(source.getData());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Answers at once when the agreement was accepted before; otherwise asks in a dialog that only
     * its buttons close.
     */
    public void checkPrivacyAgreement(final Activity activity, final PrivacyCallback callback) {
        if (isPrivacyAccepted()) {
            callback.onResult(true);
            return;
        }
        new AgreementDialog(activity)
                .setServiceUrl(SERVICE_URL)
                .setPrivacyUrl(PRIVACY_URL)
                .setListener(new AgreementDialog.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        boolean agreed = result == AgreementDialog.confirmResult;
                        if (agreed) {
                            PrefsStore.commitPrivacyAuth(PRIVACY_VERSION, System.currentTimeMillis());
                            DeskApplication.ensureServicesStarted(activity);
                        }
                        callback.onResult(agreed);
                    }
                })
                .show();
    }
}

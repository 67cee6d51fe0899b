package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;

/**
 * Runtime permissions with a word first: what is missing is asked for only after the user read
 * why and confirmed; granted ones go straight to onAllGranted. The asking screen passes its
 * onRequestPermissionsResult here.
 */
public final class PermissionHelper {

    public interface PermissionListener {
        void onAllGranted();

        void onDenied();

        /**
         * A permission was denied for good, and the user chose to open the app's system settings.
         */
        void onOpenSettings();
    }

    public interface RationaleListener {
        void onConfirm();

        void onCancel();
    }

    private static final int BASE_REQUEST_CODE = 0x3a00;

    private static final SparseArray<Pending> PENDING = new SparseArray<>();

    private static final class Pending {
        final Activity activity;
        final PermissionListener listener;

        Pending(Activity activity, PermissionListener listener) {
            this.activity = activity;
            this.listener = listener;
        }
    }

    private static int nextRequest;

    public static void requestPermissionsWithResId(Activity activity, Fragment fragment, String[] permissions,
                                                   int rationaleRes, PermissionListener listener) {
        Activity host = activity != null ? activity : fragment.getActivity();
        requestPermissions(activity, fragment, permissions, host.getString(rationaleRes), listener);
    }

    /**
     * Asks through the fragment when one is given, else through the activity.
     */
    public static void requestPermissions(final Activity activity, final Fragment fragment, final String[] permissions,
                                          String rationale, final PermissionListener listener) {
        final Activity host = activity != null ? activity : fragment.getActivity();
        if (host == null) {
            return;
        }
        if (allGranted(host, permissions)) {
            listener.onAllGranted();
            return;
        }
        showRationale(host, rationale, new RationaleListener() {
            @Override
            public void onConfirm() {
                int requestCode = BASE_REQUEST_CODE + (nextRequest++ & 0xff);
                PENDING.put(requestCode, new Pending(host, listener));
                if (fragment != null) {
                    fragment.requestPermissions(permissions, requestCode);
                } else {
                    host.requestPermissions(permissions, requestCode);
                }
            }

            @Override
            public void onCancel() {
                listener.onDenied();
            }
        });
    }

    public static void showRationaleWithResId(Activity activity, int messageRes, RationaleListener listener) {
        showRationale(activity, activity.getString(messageRes), listener);
    }

    public static void showRationale(Activity activity, String message, final RationaleListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.helpers_permission_confirm, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(R.string.helpers_permission_cancel, (dialog, which) -> listener.onCancel())
                .show();
    }

    /**
     * Hands a request's result to its listener; results of other requests are ignored. When a
     * denied permission may no longer be asked for, the user is offered the app's settings.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final Pending pending = PENDING.get(requestCode);
        if (pending == null) {
            return;
        }
        PENDING.remove(requestCode);
        boolean granted = grantResults.length > 0;
        boolean blocked = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                blocked |= i < permissions.length && !pending.activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (granted) {
            pending.listener.onAllGranted();
        } else if (blocked && !pending.activity.isFinishing()) {
            showRationale(pending.activity, pending.activity.getString(R.string.helpers_permission_blocked), new RationaleListener() {
                @Override
                public void onConfirm() {
                    pending.activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", pending.activity.getPackageName(), null)));
                    pending.listener.onOpenSettings();
                }

                @Override
                public void onCancel() {
                    pending.listener.onDenied();
                }
            });
        } else {
            pending.listener.onDenied();
        }
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

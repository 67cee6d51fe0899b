package dex;

import android.content.Context;

/**
 * Makes the app's secondary dex files loadable. The runtime of every supported Android version
 * (ART, API 21 and up) loads all classes*.dex of the APK itself, so nothing is left to install.
 */
public final class DexInstaller {

    public static void install(Context context) {
    }
}

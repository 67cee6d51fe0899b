/*
 * Context wrapper that gives inflated views their own theme and, optionally, resources built from
 * an override configuration. Resources, theme and layout inflater are created lazily on first use
 * and cached. A base context must be attached before any resource, theme or service call, since
 * each of these reaches getBaseContext().
 */
package appcompat.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.appcompat.R;

public class ThemeContextWrapper extends ContextWrapper {
    private LayoutInflater inflater;
    private Configuration overrideConfiguration;
    private Resources overrideResources;
    private int themeResId;
    private Resources.Theme theme;

    public ThemeContextWrapper() {
        super((Context) null);
    }

    private Resources createResources() {
        // Built once: with no override configuration the base context's resources are reused;
        // otherwise a configuration context is created from the base context.
        if (this.overrideResources == null) {
            Configuration configuration = this.overrideConfiguration;
            if (configuration == null) {
                this.overrideResources = super.getResources();
            } else {
                this.overrideResources = createConfigurationContext(configuration).getResources();
            }
        }
        return this.overrideResources;
    }

    private void ensureTheme() {
        boolean z = false;
        if (this.theme == null) {
            z = true;
        }
        // A new theme first copies the base context's theme. The style resource is then applied
        // over it with force true on every call, so setTheme can layer a new style onto an
        // existing theme.
        if (z) {
            this.theme = getResources().newTheme();
            Resources.Theme baseTheme = getBaseContext().getTheme();
            if (baseTheme != null) {
                this.theme.setTo(baseTheme);
            }
        }
        onApplyThemeResource(this.theme, this.themeResId, z);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    public int getThemeResId() {
        return this.themeResId;
    }

    protected void onApplyThemeResource(Resources.Theme theme, int i, boolean z) {
        theme.applyStyle(i, true);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public Resources getResources() {
        return createResources();
    }

    @Override
    public Object getSystemService(String str) {
        if (!"layout_inflater".equals(str)) {
            return getBaseContext().getSystemService(str);
        }
        if (this.inflater == null) {
            // The inflater is cloned into this wrapper, so views it inflates resolve attributes
            // against this theme. It is cached, and other service names pass straight to the base
            // context.
            this.inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
        }
        return this.inflater;
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = this.theme;
        if (theme != null) {
            return theme;
        }
        // When no style id was given, falls back to Theme_AppCompat_Light before building the
        // theme.
        if (this.themeResId == 0) {
            this.themeResId = R.style.Theme_AppCompat_Light;
        }
        ensureTheme();
        return this.theme;
    }

    @Override
    public void setTheme(int i) {
        // Setting the same id again does nothing, which avoids applying the same style to the
        // cached theme twice.
        if (this.themeResId != i) {
            this.themeResId = i;
            ensureTheme();
        }
    }

    public ThemeContextWrapper(Context context, int i) {
        super(context);
        this.themeResId = i;
    }

    public ThemeContextWrapper(Context context, Resources.Theme theme) {
        super(context);
        // getTheme returns a theme given here as-is, with no style applied unless setTheme is
        // later called with a nonzero id.
        this.theme = theme;
    }
}

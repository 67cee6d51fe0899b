package com.qiyukf.unicorn.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.qiyukf.uikit.provider.UnicornProvider;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.mediaselect.engine.impl.ImageEngineImpl;
import com.qiyukf.unicorn.mediaselect.filter.impl.VideoSizeFilter;
import com.qiyukf.unicorn.mediaselect.internal.entity.CaptureStrategy;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * Fluent API for building media selection specs .
 */
public final class Matisse {

    /**
     * Weak references keep this builder from holding the activity or fragment alive. getActivity
     * and getFragment may return null once either is collected.
     */
    private final WeakReference<Activity> mContext;
    private final WeakReference<Fragment> mFragment;

    private Matisse(Activity activity) {
        this(activity, null);
    }

    private Matisse(Fragment fragment) {
        // The activity is read from the fragment at construction, so it is null if the fragment is
        // not attached yet.
        this(fragment.getActivity(), fragment);
    }

    private Matisse(Activity activity, Fragment fragment) {
        mContext = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    /**
     * Start Matisse from an Activity.
     * <p>
     * This Activity's {@link Activity#onActivityResult(int, int, Intent)} will be called when user
     * finishes selecting.
     *
     * @param activity Activity instance.
     * @return Matisse instance.
     */
    public static Matisse from(Activity activity) {
        // The fragment reference wraps null here, so getFragment returns null for this instance.
        return new Matisse(activity);
    }

    /**
     * Start Matisse from a Fragment.
     * <p>
     * This Fragment's {@link Fragment#onActivityResult(int, int, Intent)} will be called when user
     * finishes selecting.
     *
     * @param fragment Fragment instance.
     * @return Matisse instance.
     */
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /**
     * MimeType selection specs.
     *
     * @param mimeTypes MimeType set to select.
     * @return {@link SelectionCreator} to build selection specs.
     */
    public final SelectionCreator choose(Set<MimeType> mimeTypes) {
        // Defaults to exclusive selection, so only one MIME type may be picked at a time.
        return choose(mimeTypes, true);
    }

    /**
     * MimeType selection specs.
     *
     * @param mimeTypes       MimeType set to select.
     * @param mediaTypeExclusive {@code true} for only allow to select one MIME type exclusively. {@code false}
     *                        for allow to select different MIME type at the same time.
     * @return {@link SelectionCreator} to build selection specs.
     * @see #choose(Set)
     */
    public final SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    final Activity getActivity() {
        return mContext.get();
    }

    final Fragment getFragment() {
        return mFragment != null ? mFragment.get() : null;
    }

    /**
     * Obtain selected resources' {@link Uri} in the starting Intent.
     *
     * @param data Intent passed by {@link Activity#onActivityResult(int, int, Intent)} or
     *             {@link Fragment#onActivityResult(int, int, Intent)}.
     * @return Result obtained.
     */
    public static List<Uri> obtainResult(Intent data) {
        // These extra keys must match what the selection screen writes. A missing extra yields
        // null, not an empty list.
        return data.getParcelableArrayListExtra("extra_result_selection");
    }

    /**
     * Obtain selected resources' real Path in the starting Intent.
     *
     * @param data Intent passed by {@link Activity#onActivityResult(int, int, Intent)} or
     *             {@link Fragment#onActivityResult(int, int, Intent)}.
     * @return Result obtained.
     */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra("extra_result_selection_path");
    }

    /**
     * Obtain state whether original is selected in the starting Intent.
     *
     * @param data Intent passed by {@link Activity#onActivityResult(int, int, Intent)} or
     *             {@link Fragment#onActivityResult(int, int, Intent)}.
     * @return Result obtained.
     */
    public static boolean obtainOriginalState(Intent data) {
        // An absent extra reads as false.
        return data.getBooleanExtra("extra_result_original_enable", false);

    }


    /**
     * start直接选择图片
     */
    public static void startSelectMediaFile(Activity activity, Set<MimeType> setMimeType, int maxSelectable, int REQUEST_CODE) {
        // Mixed media types are allowed here. The video filter's first argument is 52428800 = 50 ×
        // 1024 × 1024.
        SelectionCreator selectionCreator = Matisse.from(activity)
                .choose(setMimeType, false)
                .showSingleMediaType(true)
                .addFilter(new VideoSizeFilter(52428800, 30))
                .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.ysf_grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .captureStrategy(new CaptureStrategy(true, UnicornProvider.getAuthority(activity)))
                .thumbnailScale(0.85f)
                .imageEngine(new ImageEngineImpl())
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true);
        // Zero keeps the SelectionCreator's own limit instead of setting one.
        if (maxSelectable != 0) {
            selectionCreator.maxSelectable(maxSelectable);
        }
        selectionCreator.forResult(REQUEST_CODE);
    }

    /**
     * start直接选择图片
     */
    public static void startSelectMediaFile(Fragment fragment, Set<MimeType> setMimeType, int maxSelectable, int REQUEST_CODE) {
        // getResources and getContext need the fragment to be attached. Fragment.getResources
        // throws IllegalStateException otherwise.
        SelectionCreator selectionCreator = Matisse.from(fragment)
                .choose(setMimeType, false)
                .showSingleMediaType(true)
                .addFilter(new VideoSizeFilter(52428800, 30))
                .gridExpectedSize(fragment.getResources().getDimensionPixelSize(R.dimen.ysf_grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .captureStrategy(new CaptureStrategy(true, UnicornProvider.getAuthority(fragment.getContext())))
                .thumbnailScale(0.85f)
                .imageEngine(new ImageEngineImpl())
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true);
        if (maxSelectable != 0) {
            selectionCreator.maxSelectable(maxSelectable);
        }
        selectionCreator.forResult(REQUEST_CODE);
    }

}

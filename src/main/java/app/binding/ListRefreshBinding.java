/*
 * Holds ten required children of a list screen layout whose root must be a ConstraintLayout: a
 * content area, three FrameLayout panels, a pull-to-refresh container with its pullable list,
 * three text views and a divider. bind looks each one up by id in a fixed order and constructs the
 * holder only when every lookup has succeeded. The first missing view aborts the whole bind with
 * an exception that names it, so callers receive either a fully populated instance or nothing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

public final class ListRefreshBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout contentLayout;
    public final FrameLayout emptyLayout;
    public final FrameLayout loadingLayout;
    public final FrameLayout errorLayout;
    public final PullableListView listView;
    public final PullToRefreshLayout refreshLayout;
    public final TextView emptyText;
    public final TextView titleText;
    public final TextView statusText;
    /**
     * Typed as plain View, so any widget carrying the divider id satisfies the lookup.
     */
    public final View dividerView;

    private ListRefreshBinding(
            ConstraintLayout rootView,
            ConstraintLayout contentLayout,
            FrameLayout emptyLayout,
            FrameLayout loadingLayout,
            FrameLayout errorLayout,
            PullableListView listView,
            PullToRefreshLayout refreshLayout,
            TextView emptyText,
            TextView titleText,
            TextView statusText,
            View dividerView
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.emptyLayout = emptyLayout;
        this.loadingLayout = loadingLayout;
        this.errorLayout = errorLayout;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
        this.emptyText = emptyText;
        this.titleText = titleText;
        this.statusText = statusText;
        this.dividerView = dividerView;
    }

    /**
     * Lookups go through ViewBindings.findChildViewById, which searches the views below the root.
     * Each result is cast to the declared local type at its assignment, so a view found under the
     * right id but of another class fails with ClassCastException rather than returning null.
     */
    public static ListRefreshBinding bind(View view) {
        // id is reassigned before every lookup and read only by the throw at the end. For example,
        // if everything up to titleText is present but statusText is absent, the chain stops there
        // and the message names statusText, even if dividerView is missing too.
        int id = R.id.contentLayout;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, R.id.contentLayout);
        if (contentLayout != null) {
            id = R.id.emptyLayout;
            FrameLayout emptyLayout = ViewBindings.findChildViewById(view, R.id.emptyLayout);
            if (emptyLayout != null) {
                id = R.id.loadingLayout;
                FrameLayout loadingLayout = ViewBindings.findChildViewById(view, R.id.loadingLayout);
                if (loadingLayout != null) {
                    id = R.id.errorLayout;
                    FrameLayout errorLayout = ViewBindings.findChildViewById(view, R.id.errorLayout);
                    if (errorLayout != null) {
                        id = R.id.listView;
                        PullableListView listView = ViewBindings.findChildViewById(view, R.id.listView);
                        if (listView != null) {
                            id = R.id.refreshLayout;
                            // The list and its refresh container are resolved separately by their
                            // own ids; nothing here checks that the list actually sits inside the
                            // refresh layout.
                            PullToRefreshLayout refreshLayout = ViewBindings.findChildViewById(view, R.id.refreshLayout);
                            if (refreshLayout != null) {
                                id = R.id.emptyText;
                                TextView emptyText = ViewBindings.findChildViewById(view, R.id.emptyText);
                                if (emptyText != null) {
                                    id = R.id.titleText;
                                    TextView titleText = ViewBindings.findChildViewById(view, R.id.titleText);
                                    if (titleText != null) {
                                        id = R.id.statusText;
                                        TextView statusText = ViewBindings.findChildViewById(view, R.id.statusText);
                                        if (statusText != null) {
                                            id = R.id.dividerView;
                                            View dividerView = ViewBindings.findChildViewById(view, R.id.dividerView);
                                            if (dividerView != null) {
                                                // Argument order must match the constructor's
                                                // parameter list exactly, since several neighbours
                                                // share a type (three FrameLayouts, three TextViews)
                                                // and a swap would still compile.
                                                return new ListRefreshBinding(
                                                        (ConstraintLayout) view,
                                                        contentLayout,
                                                        emptyLayout,
                                                        loadingLayout,
                                                        errorLayout,
                                                        listView,
                                                        refreshLayout,
                                                        emptyText,
                                                        titleText,
                                                        statusText,
                                                        dividerView
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; the message joins a fixed prefix with the
        // resource name of the id that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

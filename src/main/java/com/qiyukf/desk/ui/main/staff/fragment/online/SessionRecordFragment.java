/*
 * Shows a paged list of session records for the current staff member, filtered by a date range, an
 * owner choice, a session type and an optional keyword search. Setup binds the views, builds the
 * list and date selector, then fetches roles to decide which owner choices the popup offers.
 * Owner, type, date and search changes go through reloadRecords, which picks the time window and
 * calls queryRecords. Each response first settles the pull-to-refresh state in onRecordsLoaded,
 * then fills or clears the shared list. While the search box has focus the window's soft-input
 * mode is swapped, and onLeave puts it back when the fragment pauses, is hidden or loses its view.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseFragment;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.request.SelectSessionRecordRequest;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.RoleInfoEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionRecordItemEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import account.AdminPreferences;
import adapter.SessionRecordAdapter;
import app.calendar.ui.DateRangeSelector;
import app.util2.CollectionUtil;
import app.ui.dialog.IconListPopup;
import app.session2.PrefsStore;
import app.session.SessionManager2;
import util2.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class SessionRecordFragment extends BaseFragment {
    private TextView a;
    private PullToRefreshLayout b;
    private PullableListView c;
    private ConstraintLayout d;
    private FrameLayout e;
    private FrameLayout f;
    private TextView g;
    private TextView h;
    private TextView i;
    private View j;
    private View k;
    private FrameLayout l;
    private IconListPopup m;
    private IconListPopup n;
    private SessionRecordAdapter o;
    private DateRangeSelector p;
    /**
     * Start of the custom date range in millis, read from AdminPreferences by loadTimeConfig.
     */
    private long z;
    /**
     * Owner popup entries; starts with one choice and is replaced by r once loadRoles finds an
     * active role.
     */
    private String[] q = {"我接待的"};
    private String[] r = {"我接待的", "所有记录"};
    /**
     * Labels written into h, indexed by the selected owner position; it has two entries, matching
     * r.
     */
    private String[] s = {"我的", "所有"};
    private String[] t = {"人工会话", "机器人会话"};
    private String[] u = {"人工会话", "机器人会话"};
    /**
     * Selected owner index; queryRecords sends 1 for index 0 and 2 for any other index.
     */
    int v = 0;
    /**
     * Selected session-type index, sent as is in the request; index 1 is also passed to the scope
     * picker as a flag.
     */
    int w = 0;
    /**
     * True when the saved calendar setting is a custom range, so z and A are used instead of a day
     * count.
     */
    private boolean x = false;
    /**
     * Number of days back for a preset range; 0 means today only.
     */
    private int y = 0;
    /**
     * Inclusive end of the custom range; loadTimeConfig moves it to the last millisecond of the
     * chosen end day.
     */
    private long A = 0;
    /**
     * Rows shared with the adapter; its size is the offset for the next load-more page.
     */
    private List<SessionRecordItemEntry> B = new ArrayList<>();
    /**
     * Chosen search field type; 0 means search the default set of fields built by
     * buildSearchFields.
     */
    private int G = 0;
    /**
     * Keyword of the active search, or null when no search is applied to queries.
     */
    private String H = null;
    /**
     * Soft-input mode saved before the search box changed it, restored by restoreSoftInput.
     */
    private int I = 0;
    private boolean J = false;
    private TextView D;
    private EditText E;
    private ImageView F;

    private void onScopeClick(View v) {
        showScopePicker();
    }

    private void onSearchButtonClick(View v) {
        submitSearch();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            enableAdjustResize();
        } else {
            restoreSoftInput();
        }
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Continues only for actionId 3 (IME_ACTION_SEARCH) or an Enter key event (keycode 66);
        // returning false leaves other actions to the system.
        if (actionId != 3 && (event == null || event.getKeyCode() != 66)) {
            return false;
        }
        submitSearch();
        return true;
    }

    private void enableAdjustResize() {
        if (getActivity() != null && !this.J) {
            this.I = getActivity().getWindow().getAttributes().softInputMode;
            // SOFT_INPUT_ADJUST_NOTHING | SOFT_INPUT_STATE_UNCHANGED
            getActivity().getWindow().setSoftInputMode(49);
            this.J = true;
        }
    }

    private List<Integer> buildSearchFields() {
        int i = this.G;
        // Example: G=0 gives [1, 2, 3, 5]; G=7 gives [7].
        return i == 0 ? Arrays.asList(1, 2, 3, 5) : Arrays.asList(Integer.valueOf(i));
    }

    private void loadRoles() {
        FragmentCallback<QiyukfApiBase<List<RoleInfoEntry>>> callback = new FragmentCallback<QiyukfApiBase<List<RoleInfoEntry>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<RoleInfoEntry>> body) {
                List<RoleInfoEntry> entries;
                // On a failed or empty response initPopups never runs, so m and n stay null and
                // the selector clicks in bindListeners do nothing.
                if (body != null && body.getCode() == 200 && (entries = body.getResult()) != null) {
                    for (RoleInfoEntry entry : entries) {
                        // The first entry with status 1 widens the owner choices to r; if no entry
                        // has status 1, q keeps its single choice.
                        if (entry != null && entry.getStatus() == 1) {
                            SessionRecordFragment.this.q = SessionRecordFragment.this.r;
                            SessionRecordFragment.this.initPopups();
                            return;
                        }
                    }
                    SessionRecordFragment.this.initPopups();
                }
            }
        };
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        api.queryRoles("SESSION_ALL,SESSION_GROUP_LD,SESSION_GROUP", PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void reloadRecords(boolean isPullDown) {
        if (!this.x) {
            Calendar beginDate = buildDate(true);
            Calendar endDate = buildDate(false);
            // Preset range trace: y=7 starts at midnight seven days ago and ends at today's
            // midnight; y=0 starts at today's midnight and ends now.
            queryRecords(isPullDown, beginDate.getTimeInMillis(), this.y == 0 ? System.currentTimeMillis() : endDate.getTimeInMillis(), SessionManager2.getCurrentStaff().getId());
            return;
        }
        // A custom range sends the stored bounds unchanged.
        queryRecords(isPullDown, this.z, this.A, SessionManager2.getCurrentStaff().getId());
    }

    private Calendar buildDate(boolean fromStart) {
        if (!this.x) {
            Calendar calendar = TimeUtil.clearTime(Calendar.getInstance());
            // Field 5 is Calendar.DATE, so the start moves back y whole days from today's
            // midnight.
            calendar.add(5, fromStart ? -this.y : 0);
            return calendar;
        }
        return TimeUtil.calendarOf(fromStart ? this.z : this.A);
    }

    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        // The keyboard is hidden using E's window token; nothing happens if E is not bound yet.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        if (imm != null && this.E != null) {
            imm.hideSoftInputFromWindow(this.E.getWindowToken(), 0);
        }
    }

    private void bindListeners() {
        this.h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup exists only after loadRoles succeeds; it drops down anchored to d.
                if (SessionRecordFragment.this.m != null) {
                    SessionRecordFragment.this.m.showAsDropDown(SessionRecordFragment.this.d);
                }
            }
        });
        this.i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionRecordFragment.this.n != null) {
                    SessionRecordFragment.this.n.showAsDropDown(SessionRecordFragment.this.d);
                }
            }
        });
        this.D.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SessionRecordFragment.this.onScopeClick(view);
            }
        });
        this.F.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SessionRecordFragment.this.onSearchButtonClick(view);
            }
        });
        this.E.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean z) {
                SessionRecordFragment.this.onSearchFocusChanged(view, z);
            }
        });
        this.E.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return SessionRecordFragment.this.onSearchEditorAction(textView, i, keyEvent);
            }
        });
        this.E.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box while a search is active drops the keyword and reloads;
                // ordinary typing never starts a search.
                if (s.length() == 0 && SessionRecordFragment.this.H != null) {
                    SessionRecordFragment.this.H = null;
                    SessionRecordFragment.this.reloadRecords(true);
                }
            }
        });
    }

    private void initList() {
        // The footer is added as non-selectable; onRecordsLoaded controls the visibility of its k
        // view.
        this.j = LayoutInflater.from(getContext()).inflate(R.layout.footer_order_list, this.c, false);
        this.k = this.j.findViewById(R.id.loading_more_view);
        this.c.addFooterView(this.j, null, false);
        // The adapter reads B directly, so changes to B show up after notifyDataSetChanged in
        // updateEmptyState.
        this.o = new SessionRecordAdapter(this, this.B);
        this.c.setAdapter(this.o);
        this.b.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                SessionRecordFragment.this.reloadRecords(false);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                SessionRecordFragment.this.reloadRecords(true);
            }
        });
        // Pull-down and load-more both start enabled; onRecordsLoaded turns load-more off after a
        // short page.
        this.c.setPullEnabled(true, true);
    }

    private void initTimeSelector() {
        this.p = new DateRangeSelector(this.g, this.l, true, true, 0);
        this.p.setListener(new DateRangeSelector.SelectionListener() {
            @Override
            public void onNormalItemClick(int type) {
                // Preferences are re-read before reloading so the query uses the newly chosen
                // preset.
                SessionRecordFragment.this.loadTimeConfig();
                SessionRecordFragment.this.reloadRecords(true);
            }

            @Override
            public void onCustomizeItemClick() {
                // Request code 10 is the one onActivityResult matches to apply the custom range.
                CalendarActivity.startWithStartDay(SessionRecordFragment.this, 10, true);
            }
        });
        // Time config is loaded before refresh and the role query, so the first reload already
        // sees the saved range.
        loadTimeConfig();
        this.p.refresh();
        loadRoles();
    }

    private void initPopups() {
        // Both popups are rebuilt from q and t on each call, so this must run after loadRoles has
        // settled q.
        this.m = new IconListPopup(getContext(), this.q, 0);
        this.m.setListener(pos -> onOwnerSelected(pos));
        this.n = new IconListPopup(getContext(), this.t, 0);
        this.n.setListener(pos -> onTypeSelected(pos));
    }

    private void onOwnerSelected(int pos) {
        this.v = pos;
        this.m.setSelectedIndex(pos);
        // pos indexes s, so s must have at least as many entries as the popup has choices.
        this.h.setText(this.s[pos]);
        reloadRecords(true);
    }

    private void onTypeSelected(int pos) {
        this.w = pos;
        this.n.setSelectedIndex(pos);
        this.i.setText(this.u[pos]);
        // Leaving field type 10 when the session type changes resets the scope to the default
        // fields and resets its label.
        if (this.G == 10) {
            this.G = 0;
            this.D.setText("全部");
        }
        reloadRecords(true);
        // The owner selector is shown only for type index 0 (8 is GONE, 0 is VISIBLE).
        this.h.setVisibility(pos != 0 ? 8 : 0);
    }

    private void onRetryClick() {
        // Starts the refresh animation and reloads from the first page.
        this.b.autoRefresh();
        reloadRecords(true);
    }

    private void onScopeChosen(int fieldType, String fieldLabel) {
        this.G = fieldType;
        this.D.setText(fieldLabel);
    }

    private void updateEmptyState(boolean empty) {
        this.o.notifyDataSetChanged();
        // empty is true only on failure paths; the no-network view appears only if no rows are
        // already shown, otherwise existing rows stay.
        if (empty && this.B.isEmpty()) {
            this.e.setVisibility(View.GONE);
            this.f.setVisibility(View.VISIBLE);
            // Tapping the no-network view retries from the first page.
            this.f.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SessionRecordFragment.this.onRetryClick();
                }
            });
            return;
        }
        this.f.setVisibility(View.GONE);
        // With rows present the empty view is GONE (8); with none it is VISIBLE (0).
        this.e.setVisibility(CollectionUtil.isNullOrEmpty(this.B) ? 0 : 8);
    }

    private void loadTimeConfig() {
        this.x = AdminPreferences.isCalendarCustomizeType();
        this.y = AdminPreferences.getCalendarDays(0);
        this.z = AdminPreferences.getCalendarStartDay();
        // Adds one day of millis minus one; an end day at midnight T becomes T + 86,399,999, the
        // day's last millisecond.
        this.A = AdminPreferences.getCalendarEndDay() + 86400000 + (-1);
    }

    private void queryRecords(final boolean isPullDown, long startTime, long endTime, long agentId) {
        final FragmentCallback<QiyukfApiBase<List<SessionRecordItemEntry>>> callback = new FragmentCallback<QiyukfApiBase<List<SessionRecordItemEntry>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<SessionRecordItemEntry>> body) {
                // Success needs code 200 and a non-null result; both paths call onRecordsLoaded
                // first so the refresh or load-more spinner always finishes.
                int code = body.getCode();
                List<SessionRecordItemEntry> entries = body.getResult();
                if (code == 200 && entries != null) {
                    SessionRecordFragment.this.onRecordsLoaded(code, entries, isPullDown);
                    // The server's total string is parsed for the count label; rows are appended
                    // after paging state is updated.
                    SessionRecordFragment.this.appendRecords(entries, Integer.parseInt(body.getTotal()), isPullDown);
                    return;
                }
                SessionRecordFragment.this.onRecordsLoaded(code, entries, isPullDown);
                SessionRecordFragment.this.updateEmptyState(true);
            }

            @Override
            public void onFail(Call<QiyukfApiBase<List<SessionRecordItemEntry>>> call, Throwable t) {
                super.onFail(call, t);
                // Code -1 forces the failure branch in onRecordsLoaded.
                SessionRecordFragment.this.onRecordsLoaded(-1, null, isPullDown);
                SessionRecordFragment.this.updateEmptyState(true);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<SessionRecordItemEntry>>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        Gson gson = new Gson();
        // Pull-down asks for offset 0, load-more for offset B.size(), with page size 15; for
        // example, after 30 rows a load-more asks for offset 30.
        SelectSessionRecordRequest request = SelectSessionRecordRequest.getDefaultRequest(isPullDown ? 0 : this.B.size(), 15, startTime, endTime, agentId, PrefsStore.getTokenValue(), this.v == 0 ? 1 : 2, this.w);
        // Keyword and search fields are sent only while a search is active.
        if (this.H != null) {
            request.setKeyword(this.H);
            request.setSearchFields(buildSearchFields());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(request));
        api.selectSessionRecordListApi(PrefsStore.getTokenValue(), body).enqueue(callback);
    }

    private void onRecordsLoaded(int code, List<SessionRecordItemEntry> entries, boolean isPullDown) {
        boolean isSuccess = code == 200 && entries != null;
        if (isPullDown) {
            // PullToRefreshLayout receives 0 on success and 1 on failure.
            this.b.refreshFinish(isSuccess ? 0 : 1);
        } else {
            this.b.loadMoreFinish(isSuccess ? 0 : 1);
        }
        if (!isSuccess) {
            return;
        }
        // A page shorter than 15 rows is treated as the last; 9 rows disables load-more, 15 keeps
        // it on.
        boolean isLastPage = entries.size() < 15;
        // Trace: the footer view is VISIBLE only when the page is the last and non-empty;
        // otherwise it is GONE.
        this.k.setVisibility((!isLastPage || entries.isEmpty()) ? 8 : 0);
        this.c.setPullEnabled(true, !isLastPage);
    }

    /**
     * Called on pause, on view destruction and when the page is hidden, so the keyboard and window
     * mode never outlive the visible page.
     */
    void onLeave() {
        if (this.E != null) {
            this.E.clearFocus();
        }
        hideKeyboard();
        restoreSoftInput();
    }

    private void restoreSoftInput() {
        // Restores only when a mode was saved, then clears the flag so a second call does nothing.
        if (getActivity() != null && this.J) {
            getActivity().getWindow().setSoftInputMode(this.I);
            this.J = false;
        }
    }

    private void showScopePicker() {
        // The dialog gets the current field type and whether session-type index 1 is selected.
        SearchFieldDialogFragment dialog = SearchFieldDialogFragment.newInstance(this.G, this.w == 1);
        dialog.setOnFieldSelectedListener((fieldType, fieldLabel) -> onScopeChosen(fieldType, fieldLabel));
        dialog.show(getChildFragmentManager(), "scope_picker");
    }

    private void submitSearch() {
        hideKeyboard();
        // The keyword is trimmed; an empty box clears an active search, and if no search is active
        // the call does nothing.
        String keyword = this.E.getText().toString().trim();
        if (keyword.isEmpty()) {
            if (this.H != null) {
                this.H = null;
                reloadRecords(true);
                return;
            }
            return;
        }
        // Validation runs before H is set, so rejected input leaves the previous search in force.
        String errMsg = validateKeyword(keyword, this.G);
        if (errMsg != null) {
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        this.H = keyword;
        reloadRecords(true);
    }

    private void appendRecords(List<SessionRecordItemEntry> entries, int total, boolean isPullDown) {
        if (isPullDown) {
            this.B.clear();
        }
        this.B.addAll(entries);
        // The count label shows the server total, not the number of rows loaded so far.
        this.a.setText(getString(R.string.calendar_count, new Object[]{Integer.valueOf(total)}));
        updateEmptyState(false);
    }

    /**
     * Returns an error message for invalid input, or null when the keyword is acceptable for that
     * field type.
     */
    private String validateKeyword(String keyword, int fieldType) {
        switch (fieldType) {
            case 5:
            case 6:
                if (!keyword.matches("\\d+")) {
                    return "请输入数字";
                }
                break;
            case 7:
                if (!keyword.matches("\\d+")) {
                    return "请输入数字";
                }
                break;
            case 8:
                // Only the shape is checked: four dot-separated groups of one to three digits.
                if (!keyword.matches("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")) {
                    return "请输入完整IP地址";
                }
                break;
            default:
                // Types without a specific rule, including the default 0, need at least two
                // characters; type 2 allows one.
                if (fieldType != 2 && keyword.length() < 2) {
                    return "搜索内容最少2个字符";
                }
                break;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view lookups happen later in onViewCreated.
        return inflater.inflate(R.layout.fragment_history_order, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already bound the views. The list is built first so the adapter
        // exists, then the time selector (which also starts the role query), then listeners that
        // use D, E and F.
        initList();
        initTimeSelector();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) results are handled.
        if (resultCode != -1) {
            return;
        }
        // The new range is applied only if the selector accepts the returned intent; the config is
        // then re-read and a refresh starts.
        if (requestCode == 10 && this.p.restoreFromIntent(data)) {
            loadTimeConfig();
            this.b.autoRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // onLeave runs before super so the activity window can still be reached to restore its
        // mode.
        onLeave();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        onLeave();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // p is null if the view was never set up, hence the check before release.
        if (this.p != null) {
            this.p.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads from the first page; being hidden runs the same cleanup as
        // pause.
        if (isVisibleToUser) {
            reloadRecords(true);
        } else {
            onLeave();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view fields are bound here, before onActivityCreated uses them.
        this.a = (TextView) view.findViewById(R.id.countTV);
        this.b = (PullToRefreshLayout) view.findViewById(R.id.swipe_container);
        this.c = (PullableListView) view.findViewById(R.id.list_view);
        this.g = (TextView) view.findViewById(R.id.tv_time_selector);
        this.h = (TextView) view.findViewById(R.id.tv_owner_selector);
        this.i = (TextView) view.findViewById(R.id.tv_session_type_selector);
        this.e = (FrameLayout) view.findViewById(R.id.no_record_view);
        this.f = (FrameLayout) view.findViewById(R.id.layout_no_net);
        this.l = (FrameLayout) view.findViewById(R.id.time_select_popup);
        this.d = (ConstraintLayout) view.findViewById(R.id.list_popup);
        View searchLayout = view.findViewById(R.id.search_inputlayout);
        this.D = (TextView) searchLayout.findViewById(R.id.scope_text);
        this.E = (EditText) searchLayout.findViewById(R.id.edit_text);
        this.F = (ImageView) searchLayout.findViewById(R.id.btn_search);
    }
}

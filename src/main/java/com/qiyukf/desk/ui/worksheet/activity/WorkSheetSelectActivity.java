/*
 * Shows a letter-indexed, single-choice list of work-sheet targets and returns the chosen item to
 * the calling activity. The list comes either from the static tokenCache, which startWithToken
 * fills under a random UUID key that travels in the intent, or from a TargetFetcher call chosen by
 * selectType. Both paths go through groupItems, which buckets items by pinyin initial.
 * showSections then flattens the buckets into items with title rows and wires the letter index.
 * onCreate reads the extras before building the UI because every later step branches on
 * selectType. Picking a row, tapping the header, or a RESULT_OK from the search or create-user
 * screens each ends with setResult and finish.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.annotation.FieldTag;

import app.http.HttpCallback;

import app.transmit.ItemHolder;
import app.transmit.TargetFetcher;
import app.transmit.TargetItem;
import app.transmit.TitleHolder;

import app.ui.dialog.LoadingDialog;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.info.SearchActivity;
import com.qiyukf.desk.widget.index.IndexScrollHelper;
import com.qiyukf.desk.widget.index.LetterIndexView;
import com.qiyukf.rpcinterface.response.worksheet.AssociatedUserItemEntry;

import app.color.ColorResolver;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WorkSheetSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixes the order of sections and of the index letters; "#" comes last and collects every item
     * whose initial is not A–Z.
     */
    private static final String[] LETTERS = new String[]{
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    /**
     * Static and shared by all instances; startWithToken adds an entry, and it is removed either
     * when launching fails or when the finishing activity is destroyed.
     */
    private static final Map<String, ArrayList<TargetItem>> tokenCache = new ConcurrentHashMap<>();

    @FieldTag(R.id.letter_index_view)
    private LetterIndexView letterIndexView;
    @FieldTag(R.id.list_container)
    private View listContainer;
    @FieldTag(R.id.list_view)
    private ListView listView;
    @FieldTag(R.id.empty_layout)
    private LinearLayout emptyLayout;
    @FieldTag(R.id.empty_icon)
    private ImageView emptyIcon;
    @FieldTag(R.id.empty_text)
    private TextView emptyText;
    @FieldTag(R.id.bottom_bar)
    private FrameLayout bottomBar;
    @FieldTag(R.id.search_view)
    private TextView searchView;

    private BaseListAdapter<TargetItem> adapter;
    private List<TargetItem> items;

    // 0/10: handlers, 1/11: handler groups, 2: followers, 3: associated customers
    private int selectType;
    private long groupId;
    /**
     * True whenever the extra is present, even with an empty value; loadData then never fetches
     * from the network.
     */
    private boolean hasDataToken;
    private String dataToken;

    private LoadingDialog loadingDialog;

    /**
     * Builds the adapter over the shared items list and adds a fixed header row whose text depends
     * on selectType; it needs selectType set and the views bound first.
     */
    private void initList() {
        items = new ArrayList<>();
        adapter = new BaseListAdapter<>(this, items, new ViewHolderProvider() {
            @Override
            public Class<? extends BaseViewHolder> getViewHolderClass(int i) {
                if (items.get(i).isTitle()) {
                    return TitleHolder.class;
                } else {
                    return ItemHolder.class;
                }
            }

            @Override
            public boolean isEnabled(int i) {
                // Title rows are disabled, so taps on section headers never reach onItemSelected.
                return !items.get(i).isTitle();
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        });

        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        View headerView = LayoutInflater.from(this).inflate(R.layout.ysf_lv_item, listView, false);
        TextView headerText = headerView.findViewById(R.id.item_title);
        View divider = headerView.findViewById(R.id.divider);

        // The initial value also covers -1 and any unlisted type.
        String headerTitle = "受理人为空";
        if (selectType == 0 || selectType == 10) {
            headerTitle = "受理人为空";
        } else if (selectType == 1 || selectType == 11) {
            headerTitle = "受理组为空";
        } else if (selectType == 2) {
            headerTitle = "关注人为空";
        } else if (selectType == 3) {
            headerTitle = "关联客户为空";
        }

        headerText.setText(headerTitle);
        divider.setVisibility(View.GONE);

        headerView.setOnClickListener(this::onCancelClick);
        // Passing false for isSelectable keeps the header out of item clicks; its own listener
        // returns the "empty" result instead.
        listView.addHeaderView(headerView, null, false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemSelected);
    }

    private void updateTitle() {
        if (selectType == -1) {
            setTitle(R.string.worksheet_select_title_platform);
        } else if (selectType == 0 || selectType == 10) {
            setTitle(R.string.worksheet_select_title_handler);
        } else if (selectType == 1 || selectType == 11) {
            setTitle(R.string.worksheet_select_title_group);
        } else if (selectType == 2) {
            setTitle(R.string.worksheet_select_title_follower);
        } else if (selectType == 3) {
            setTitle(R.string.worksheet_select_title_customer);

            final WorkSheetSelectActivity activity = this;
            // Only type 3 gets this button; it launches the create screen with request code 39,
            // which onActivityResult handles.
            createTextButtonRes(R.string.work_sheet_select_associate_customer_create_user)
                .setOnClickListener(v -> activity.onAddUserClick(v));
        }
    }

    private void updateSearchVisibility() {
        // The search bar exists only for type 3; its click opens SearchActivity with request code
        // 18.
        if (selectType == 3) {
            bottomBar.setVisibility(View.VISIBLE);
            searchView.setOnClickListener(this);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // The token path never fetches. An empty token or a missing cache entry renders the
        // network-error empty state, and a list that is present, even an empty one, is grouped
        // like fetched data.
        if (hasDataToken) {
            ArrayList<TargetItem> data = TextUtils.isEmpty(dataToken) ? null : tokenCache.get(dataToken);
            if (data == null) {
                showSections(new HashMap<>(), true);
            } else {
                showSections(groupItems(data), false);
            }
            return;
        }
        showLoading();
        TargetFetcher fetcher = new TargetFetcher();
        HttpCallback<ArrayList<TargetItem>> callback = this::onDataLoaded;
        // Each selectType value is mapped to one fetcher call; groupId is passed only for 0, 10
        // and 11.
        if (selectType == -1) {
            fetcher.fetchCorps(callback);
        } else if (selectType == 0) {
            fetcher.fetchGroups(callback, groupId);
        } else if (selectType == 1) {
            fetcher.fetchUsers(callback);
        } else if (selectType == 2) {
            fetcher.fetchRelatedUsers(callback);
        } else if (selectType == 3) {
            fetcher.fetchAssociatedUsers(callback);
        } else if (selectType == 11) {
            fetcher.fetchDepartments(groupId, callback);
        } else if (selectType == 10) {
            fetcher.fetchStaffs(groupId, callback);
        }
    }

    @SuppressWarnings("unchecked")
    private void onDataLoaded(int code, ArrayList data) {
        dismissLoading();
        if (code == 200) {
            showSections(groupItems(data), false);
        } else {
            showSections(new HashMap<>(), true);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<TargetItem>> groupItems(List<TargetItem> data) {
        HashMap<String, List<TargetItem>> sections = new HashMap<>();
        if (data == null) {
            return sections;
        }
        for (TargetItem item : data) {
            groupItemByInitial(item, sections);
        }
        return sections;
    }

    /**
     * Short-circuiting means letter is assigned only when the pinyin is non-empty. The key is the
     * upper-cased first character if it is between 65 ('A') and 90 ('Z'), otherwise "#". Examples:
     * "zhang" → "Z", "3g" → "#", null or "" → "#".
     */
    private void groupItemByInitial(TargetItem item, Map<String, List<TargetItem>> sections) {
        char letter;
        String key;
        if (item.getPinyin() == null
            || item.getPinyin().length() <= 0
            || (letter = Character.toUpperCase(item.getPinyin().charAt(0))) < 65
            || letter > 90) {
            key = "#";
        } else {
            key = String.valueOf(letter);
        }
        List<TargetItem> sectionItems = sections.get(key);
        if (sectionItems == null) {
            sectionItems = new ArrayList<>();
            sections.put(key, sectionItems);
        }
        sectionItems.add(item);
    }

    /**
     * Rebuilds items in LETTERS order, with one title row before each non-empty bucket, and
     * records each title row's index for the index bar. For example, {B:[b1,b2], #:[x]} gives
     * items [B, b1, b2, #, x], positions B→0 and #→3, and letters ["B", "#"]. Every key from
     * groupItemByInitial is in LETTERS, so the letters array sized by sections.size() fills
     * completely.
     */
    private void showSections(Map<String, List<TargetItem>> sections, boolean error) {
        items.clear();
        String[] letters = new String[sections.size()];
        Map<String, Integer> sectionPositions = new HashMap<>();
        int index = 0;
        for (String letter : LETTERS) {
            List<TargetItem> sectionItems = sections.get(letter);
            if (sectionItems != null && sectionItems.size() > 0) {
                letters[index++] = letter;
                sectionPositions.put(letter, items.size());
                items.add(new TargetItem(true, 0, letter, letter));
                items.addAll(sectionItems);
            }
        }

        // A new helper is created on every call, so a retry rebinds the index to the fresh
        // positions; attach runs only after the adapter has been notified.
        IndexScrollHelper indexHelper = new IndexScrollHelper(listView, letterIndexView, sectionPositions);

        letterIndexView.setLetters(letters);
        letterIndexView.setNormalColor(ColorResolver.getColor(this, R.color.ysf_gray_e6e6e6));
        updateEmptyState(error);

        indexHelper.attach();
    }

    private void updateEmptyState(boolean isNetworkError) {
        // Notifies first, so the list matches the cleared or refilled items before the visibility
        // switch.
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            if (isNetworkError) {
                emptyIcon.setImageResource(R.drawable.ysf_empty_icon_small);
                emptyText.setText(R.string.tip_net_error);
                final WorkSheetSelectActivity activity = this;
                emptyLayout.setOnClickListener(v -> activity.onRetryClick(v));
            } else {
                if (selectType == -1) {
                    emptyText.setText(R.string.worksheet_select_empty_platform);
                    emptyIcon.setImageResource(R.drawable.ysf_work_sheet_handler_empty_icon);
                } else if (selectType == 0 || selectType == 10) {
                    emptyText.setText(R.string.worksheet_select_empty_handler);
                    emptyIcon.setImageResource(R.drawable.ysf_empty_icon);
                } else if (selectType == 1 || selectType == 11) {
                    emptyText.setText(R.string.worksheet_select_empty_group);
                    emptyIcon.setImageResource(R.drawable.ysf_work_sheet_handler_empty_icon);
                } else if (selectType == 2) {
                    emptyText.setText(R.string.worksheet_select_empty_follower);
                    emptyIcon.setImageResource(R.drawable.ysf_work_sheet_handler_empty_icon);
                } else if (selectType == 3) {
                    emptyText.setText(R.string.worksheet_select_empty_customer);
                    emptyIcon.setImageResource(R.drawable.ysf_empty_icon);
                }
                // The listener is cleared so that a retry handler left from an earlier error
                // cannot fire on a valid empty result.
                emptyLayout.setOnClickListener(null);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onRetryClick(View v) {
        loadData();
    }

    private void onAddUserClick(View v) {
        WorkSheetCreateAssociatedUserActivity.Companion.launch(this, 39);
    }

    private void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads through adapterView's adapter rather than items, because position counts the
        // header row; the header-wrapping adapter maps it back.
        TargetItem selected = (TargetItem) (adapterView.getAdapter()).getItem(position);
        Intent data = new Intent();
        data.putExtra("selected", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onCancelClick(View v) {
        // Returns the custom result code 10 with no data, distinct from RESULT_OK (-1) and
        // RESULT_CANCELED (0), so the caller can tell the "empty" choice from backing out.
        setResult(10);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_view) {
            SearchActivity.start(this, 3, null, 18);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // The dialog is created once and reused across retries.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("正在加载…");
        }
        loadingDialog.show();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, so data is read only when a sub-screen reported success.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 18) {
            // A search hit becomes a non-title TargetItem whose numeric id is items.size()+1 and
            // whose strId is the entry's id, then it is returned at once; a null entry leaves the
            // screen open.
            AssociatedUserItemEntry item = (AssociatedUserItemEntry) data.getSerializableExtra("EXTRA_ENTRY");
            if (item == null) {
                return;
            }
            TargetItem targetItem = new TargetItem(false, items.size() + 1, item.getName(), item.getPinyin());
            targetItem.setStrId(item.getId());
            Intent intent = new Intent();
            intent.putExtra("selected", targetItem);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 39) {
            // The item from the create screen is returned unchanged under the same "selected" key.
            TargetItem targetItem = (TargetItem) data.getSerializableExtra("WORK_SHEET_CREATE_ASSOCIATED_USER");
            Intent intent = new Intent();
            intent.putExtra("selected", targetItem);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_work_sheet_select);
        selectType = getIntent().getIntExtra("SELECT_TYPE", 0);
        groupId = getIntent().getLongExtra("group_id", 0L);
        hasDataToken = getIntent().hasExtra("data_token");
        dataToken = getIntent().getStringExtra("data_token");

        updateTitle();
        initList();
        updateSearchVisibility();
        loadData();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        // isFinishing keeps the entry alive when the activity is only being recreated, so the new
        // instance still finds its data.
        if (isFinishing() && !TextUtils.isEmpty(dataToken)) {
            tokenCache.remove(dataToken);
        }
        super.onDestroy();
    }

    /**
     * A non-null list routes to the token path; null means the screen fetches by selectType.
     */
    public static void start(Activity activity, int requestCode, ArrayList<TargetItem> data, long groupId, int selectType) {
        if (data != null) {
            startWithToken(activity, requestCode, data, groupId, selectType);
            return;
        }

        Intent intent = new Intent(activity, WorkSheetSelectActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("SELECT_TYPE", selectType);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithToken(Activity activity, int requestCode, ArrayList<TargetItem> data, long groupId,
        int selectType) {
        // Only the UUID string goes into the intent, and the list is copied so later changes by
        // the caller do not reach this screen. A null list is stored as empty, which shows the
        // non-error empty state.
        String dataToken = UUID.randomUUID().toString();
        tokenCache.put(dataToken, data == null ? new ArrayList<>() : new ArrayList<>(data));

        Intent intent = new Intent(activity, WorkSheetSelectActivity.class);
        intent.putExtra("data_token", dataToken);
        intent.putExtra("group_id", groupId);
        intent.putExtra("SELECT_TYPE", selectType);

        // If launching throws, the entry is removed so it cannot stay in the static map, and the
        // exception is rethrown.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            tokenCache.remove(dataToken);
            throw e;
        }
    }
}

/*
 * Lets the user find one item by name and returns its position to the caller. Types 0 to 2 filter
 * a caller-supplied list locally on every keystroke, keeping IPinnedEntry items whose name
 * contains the query. Type 3 starts with an empty list and asks the server for associated users
 * only when the keyboard search action fires. Both paths refill the shared resultItems list behind
 * the adapter and toggle the empty view. The input's tag holds the newest local query so that late
 * results from an older query are dropped.
 */
package com.qiyukf.desk.ui.chat.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.AssociatedUserItemEntry;
import com.qiyukf.rpcinterface.rpcmodeinterface.IPinnedEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.annotation.FieldTag;
import app.ui.dialog.LoadingDialog;
import app.ui.holder.MemberItemHolder;
import app.session2.PrefsStore;

import com.qiyukf.logmodule.Logger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;

import util2.ToastUtil;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @FieldTag(R.id.search_input)
    private EditText searchInput;

    @FieldTag(R.id.result_list)
    private ListView resultList;

    @FieldTag(R.id.empty_view)
    private TextView emptyView;

    /**
     * Caller's list for types 0 to 2; for type 3 it is replaced by an empty list, so onItemClick's
     * indexOf then yields -1.
     */
    private List<Object> sourceList;

    /**
     * Chooses local versus server search, the hint and empty texts, and whether the picked entry
     * itself is returned.
     */
    private int searchType;
    private BaseListAdapter<Object> adapter;
    private LoadingDialog loadingDialog;
    /**
     * Only used for type 3. A blank or whitespace-only query shows a toast and returns true to
     * consume the action; a real search returns false so the default IME handling still runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    ToastUtil.showLong("搜索项为空");
                    return true;
                }
                onSearchAction();
            }
            return false;
        }
    };

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    /**
     * A null list is left out of the intent; onCreate then accepts it only for type 3.
     */
    public static void start(Activity activity, int type, ArrayList sourceList, int requestCode) {
        Intent intent = new Intent(activity, SearchActivity.class);
        if (sourceList != null) {
            intent.putExtra("extra_list", sourceList);
        }
        intent.putExtra("extra_type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // Read before the type check, so for type 3 any list passed by the caller is discarded
        // below.
        sourceList = (List<Object>) getIntent().getSerializableExtra("extra_list");
        searchType = getIntent().getIntExtra("extra_type", 0);
        if (searchType == 3) {
            sourceList = new ArrayList<>();
            searchInput.setOnEditorActionListener(editorActionListener);
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else {
            if (sourceList == null) {
                ToastUtil.showShort("参数错误");
                finish();
                return;
            }
        }
        searchInput.setHint(getHintText());
        searchInput.addTextChangedListener(textWatcher);

        emptyView.setText(getEmptyHint());

        // resultItems is initialised at its declaration, which runs before onCreate, so the
        // adapter is bound to that same list instance and later clear and addAll calls show
        // through notifyDataSetChanged.
        adapter = new BaseListAdapter<>(this, resultItems, new ViewHolderFactory(MemberItemHolder.class));

        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looked up from the adapter's current results, then mapped back to its position in
        // sourceList. For example, a match at row 0 that was the fifth source item returns index
        // 4.
        Object item = parent.getAdapter().getItem(position);
        int index = sourceList.indexOf(item);
        Intent intent = new Intent();
        intent.putExtra("extra_type", searchType);
        intent.putExtra("extra_index", index);
        if (searchType == 3) {
            // Type 3 results come from the server and are not in sourceList, so the entry itself
            // is the caller's only way to know the pick.
            intent.putExtra("EXTRA_ENTRY", (AssociatedUserItemEntry) item);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private String getEmptyHint() {
        if (searchType == 0) {
            return "暂无搜索内容，您所搜索的联系人可能不在线";
        } else {
            return "暂无搜索内容";
        }
    }

    private String getHintText() {
        if (searchType == 0) {
            return "搜索客服";
        } else if (searchType == 1) {
            return "搜索客服组";
        } else if (searchType == 2) {
            return "搜索工单模版";
        } else {
            return "搜索关联客户";
        }
    }

    /**
     * Shared by both search paths; whichever completes last decides what the list shows.
     */
    private List<Object> resultItems = new ArrayList<>();

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Type 3 ignores typing and searches only through editorActionListener.
            if (searchType != 3) {
                searchStaff(s.toString());
            }
        }
    };

    /**
     * Runs when the chain is subscribed, before any filtering, so the tag already holds this query
     * when its results arrive.
     */
    private void onSearchStart(String query, Disposable disposable) throws Exception {
        searchInput.setTag(query);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Case-sensitive substring match; items that are not IPinnedEntry, or that have a null name,
     * never match. The query is never empty here, because searchStaff returns before this point.
     */
    private static boolean matchesName(String query, Object object) throws Exception {
        if (object instanceof IPinnedEntry) {
            IPinnedEntry entry = (IPinnedEntry) object;
            if (entry.getName() != null && entry.getName().contains(query)) {
                return true;
            }
        }
        return false;
    }

    private void searchStaff(final String query) {
        // Clearing the text resets the tag to null, so a search still in flight for the old text
        // fails the tag check and cannot refill the list.
        if (TextUtils.isEmpty(query)) {
            searchInput.setTag(null);
            resultItems.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            return;
        }

        // The filter runs on an io thread after observeOn(Schedulers.io()), and toList gathers the
        // matches into one list delivered on the main thread.
        Observable.fromIterable(sourceList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onSearchStart(query, disposable))
                .observeOn(Schedulers.io())
                .filter(object -> matchesName(query, object))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                    }

                    @Override
                    public void onSuccess(List list) {
                        // Results are applied only while the screen is alive and the query is
                        // still the newest. For example, typing "ab" then "abc" sets the tag to
                        // "abc", so a late "ab" result is dropped.
                        if (!isDestroyedCompat() && query.equals(searchInput.getTag())) {
                            resultItems.clear();
                            resultItems.addAll(list);
                            adapter.notifyDataSetChanged();

                            emptyView.setVisibility(
                                    list.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("SearchActivity", "search staff error", e);

                        // An error for an outdated query is only logged and leaves the current
                        // results untouched.
                        if (!isDestroyedCompat() && query.equals(searchInput.getTag())) {
                            resultItems.clear();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    //搜索关联用户
    private void onSearchAction() {
        String key = searchInput.getText().toString();
        // Checks the untrimmed text, while editorActionListener has already rejected
        // whitespace-only input.
        if (TextUtils.isEmpty(key)) {
            searchInput.setTag(null);
            resultItems.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            return;
        }
        searchAssociatedUsers(key);
    }

    /**
     * No query tag is checked here, so overlapping server searches are applied in the order their
     * responses arrive.
     */
    private void searchAssociatedUsers(String key) {
        showLoading();
        ActivityCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>> callback =
                new ActivityCallback<QiyukfApiBase<List<AssociatedUserItemEntry>>>(this) {
                    @Override
                    public void onResponse(QiyukfApiBase<List<AssociatedUserItemEntry>> response) {
                        // A non-200 code or a null result clears the list and shows the empty
                        // view, just like an empty result.
                        if (response.getCode() == 200 && response.getResult() != null) {
                            resultItems.clear();
                            resultItems.addAll(response.getResult());
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(response.getResult().isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            resultItems.clear();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish(Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> call,
                                         boolean hasError) {
                        super.onFinish(call, hasError);
                        // The loading dialog opened by showLoading is closed only here.
                        dismissLoading();
                    }
                };
        RPCApiFactory.create(QiyukfApi.class)
                .selectAssociatedUserApi(200, 0, key, PrefsStore.getTokenValue())
                .enqueue(callback);
    }

    /**
     * Creates the dialog once and reuses it for each later search.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage("正在搜索...");
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}

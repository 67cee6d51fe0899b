package com.qiyukf.desk.ui.chat.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import util2.ToastUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.common.adapter.HolderType;
import com.qiyukf.desk.common.adapter.ItemAdapter;
import com.qiyukf.desk.injection.annotation.ViewInject;
import com.qiyukf.desk.model.entity.NamedItem;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.holder.SearchResultViewHolder;
import com.qiyukf.logmodule.LogHelper;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the passed list by name and returns the chosen item's index in that original list.
 */
public class SearchStaffActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.lv_search_result)
	private ListView resultList;

	@ViewInject(R.id.et_search)
	EditText searchInput;

	@ViewInject(R.id.tv_search_tips)
	TextView searchTips;

	ItemAdapter<Object> resultAdapter;

	private List<Object> sourceList;

	private int searchType;

	List<Object> resultItems = new ArrayList<>();

	/**
	 * Type 0 searches staff, any other value searches groups. The result comes back under request
	 * code 1.
	 */
	public static void start(Activity activity, int type, ArrayList list) {
		Intent intent = new Intent(activity, SearchStaffActivity.class);
		intent.putExtra("extra_list", list);
		intent.putExtra("extra_type", type);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_staff);

		// Without the list the screen closes, and no watcher or adapter is set up.
		sourceList = (List<Object>)getIntent().getSerializableExtra("extra_list");
		if (sourceList == null) {
			ToastUtil.showToast("参数错误");
			finish();
		} else {
			searchType = getIntent().getIntExtra("extra_type", 0);
			searchInput.setHint(searchType == 0 ? "搜索客服" : "搜索客服组");
			searchInput.addTextChangedListener(textWatcher);
			searchTips.setText(searchType == 0 ? "暂无搜索内容，您所搜索的联系人可能不在线" : "暂无搜索内容");
			resultAdapter = new ItemAdapter<>(this, resultItems, new HolderType(SearchResultViewHolder.class));
			resultList.setAdapter(resultAdapter);
			resultList.setOnItemClickListener(this);
		}
	}

	@Override
	protected final boolean isSearchAllowed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		// The index comes from equals on the original list and is -1 if no element matches.
		int index = sourceList.indexOf(item);
		Intent intent = new Intent();
		intent.putExtra("extra_type", searchType);
		intent.putExtra("extra_index", index);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.v_cancel :
			finish();
			break;
		default :
			break;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void afterTextChanged(Editable s) {
			final String keyword = s.toString();
			// Clearing the tag makes any search still running for an earlier keyword fail the tag
			// check and be dropped. Tips stay hidden while the input is empty.
			if (TextUtils.isEmpty(keyword)) {
				searchInput.setTag(null);
				resultItems.clear();
				resultAdapter.notifyDataSetChanged();
				searchTips.setVisibility(View.GONE);
			} else {
				// The tag is set when the chain is subscribed, so the latest keyword typed is the
				// one whose results get shown.
				Observable.fromIterable(sourceList)
						.subscribeOn(Schedulers.a()).observeOn(AndroidSchedulers.mainThread())
						.doOnSubscribe(new Consumer<Disposable>() {
							@Override
							public void accept(Disposable disposable) {
								// marks the latest keyword so that stale results are ignored
								searchInput.setTag(keyword);
							}
						})
						.observeOn(Schedulers.a()).filter(new Predicate<Object>() {
							@Override
							public boolean test(Object o) {
								// Case-sensitive substring match. Non-NamedItem entries and null
								// names never match.
								return (o instanceof NamedItem && ((NamedItem)o).getName() != null && ((NamedItem)o).getName().contains(keyword));
							}
						})
						.toList().observeOn(AndroidSchedulers.mainThread())
						.subscribe(new SingleObserver<List<Object>>() {
							@Override
							public void onSuccess(List<Object> result) {
								// Results are applied only if the screen is alive and no newer
								// keyword has replaced this one. The tips show when nothing
								// matched.
								if (!isDestroyedCompat() && keyword.equals(searchInput.getTag())) {
									resultItems.clear();
									resultItems.addAll(result);
									resultAdapter.notifyDataSetChanged();
									searchTips.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
								}
							}

							@Override
							public void onSubscribe(Disposable d) {
							}

							@Override
							public void onError(Throwable e) {
								LogHelper.error("SearchStaffActivity", "search staff error", e);
								// An error is shown like an empty result for the current keyword.
								if (!isDestroyedCompat() && keyword.equals(searchInput.getTag())) {
									resultItems.clear();
									resultAdapter.notifyDataSetChanged();
									searchTips.setVisibility(View.VISIBLE);
								}
							}
						});
			}
		}
	};
}
